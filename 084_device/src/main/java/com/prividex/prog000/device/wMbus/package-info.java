/**
 * Exports this package from its bundle at version 1.0.0 to other bundles.
 */
@Export
@Version("1.0.0")
package com.prividex.prog000.device.wMbus;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
