/**
 * Exported package at version 1.0.0 so other bundles can import the history service.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.hca.osgi.history;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
