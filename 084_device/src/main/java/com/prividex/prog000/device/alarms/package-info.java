/**
 * Exports this package from the bundle at version 1.0.0 for importers.
 */
@Export
@Version("1.0.0")
package com.prividex.prog000.device.alarms;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
