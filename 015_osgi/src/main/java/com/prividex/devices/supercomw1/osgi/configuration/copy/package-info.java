/**
 * Exports this package to other bundles, versioned as 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.supercomw1.osgi.configuration.copy;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
