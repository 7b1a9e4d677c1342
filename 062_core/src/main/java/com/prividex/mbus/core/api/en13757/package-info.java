/**
 * Exports this package from its OSGi bundle at package version 2.0.
 */
@Export
@Version("2.0")
package com.prividex.mbus.core.api.en13757;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
