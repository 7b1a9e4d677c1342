/**
 * Exports the top-level LoRa UI package to other OSGi bundles, version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.fxcomponents.lora;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
