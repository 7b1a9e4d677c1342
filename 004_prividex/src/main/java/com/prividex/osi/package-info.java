/**
 * Exports the OSI layer interfaces package to OSGi bundles, version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.osi;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
