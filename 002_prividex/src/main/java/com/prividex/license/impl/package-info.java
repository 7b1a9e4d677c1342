/**
 * Exports this package from its OSGi bundle at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.license.impl;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
