/**
 * Exports this package for OSGi bundles with package version 2.0.
 */
@Export
@Version("2.0")
package com.prividex.mbuscodec;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
