/**
 * Exports the tariffs package at version 1.0.0 for other bundles.
 */
@Export
@Version("1.0.0")
package com.prividex.prog000.metrology.screen.tariffs;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
