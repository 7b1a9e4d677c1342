/**
 * Exports the history package at version 1.0.0 for use by other bundles.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.sq1.osgi.history;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
