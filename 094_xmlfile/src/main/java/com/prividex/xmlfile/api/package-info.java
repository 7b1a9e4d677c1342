/**
 * Marks this package as exported from the OSGi bundle with package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.xmlfile.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
