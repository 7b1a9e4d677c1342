/**
 * Exports the Prividex parameters package at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.hca.osgi.prividex;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
