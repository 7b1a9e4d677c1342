/**
 * Exports the LoRa device package to other OSGi bundles at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.prog000.device.lora;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
