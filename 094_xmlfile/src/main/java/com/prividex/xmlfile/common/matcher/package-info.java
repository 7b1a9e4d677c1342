/**
 * Exports the matcher package as OSGi bundle API at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.xmlfile.common.matcher;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
