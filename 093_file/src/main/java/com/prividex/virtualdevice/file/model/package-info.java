/**
 * Exports the model package to OSGi as version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.virtualdevice.file.model;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
