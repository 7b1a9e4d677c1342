/**
 * Exports this package at version 1.0.0 so that other bundles can import it.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.hca.osgi.lora;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
