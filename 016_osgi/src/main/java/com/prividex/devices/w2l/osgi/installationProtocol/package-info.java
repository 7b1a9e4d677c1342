/**
 * Exports this package from the bundle at version 1.0.0 for other bundles.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.w2l.osgi.installationProtocol;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
