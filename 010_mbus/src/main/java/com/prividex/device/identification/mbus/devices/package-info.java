/**
 * Exports this package from the OSGi bundle at package version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.device.identification.mbus.devices;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
