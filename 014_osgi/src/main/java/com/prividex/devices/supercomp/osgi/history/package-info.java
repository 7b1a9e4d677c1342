/**
 * Exports the history package to other bundles at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.supercomp.osgi.history;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
