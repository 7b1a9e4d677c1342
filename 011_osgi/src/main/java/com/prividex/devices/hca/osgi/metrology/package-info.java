/**
 * Exports the metrology package at version 1.0.0 to other bundles.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.hca.osgi.metrology;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
