/**
 * Exports this package from its OSGi bundle at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.history.usesCases;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
