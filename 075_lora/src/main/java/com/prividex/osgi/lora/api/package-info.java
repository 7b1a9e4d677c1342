/**
 * Exports the LoRa API package to other OSGi bundles at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.osgi.lora.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
