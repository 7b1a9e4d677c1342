/**
 * Exports this package from the bundle at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.installationProtocol.impl;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
