/**
 * Exports the wM-Bus parameters panel package as version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.hca.osgi.wMbus;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
