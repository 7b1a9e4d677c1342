/**
 * Exports the core M-Bus model package to OSGi at version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.device.identification.mbus.core;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
