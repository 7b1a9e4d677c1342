/**
 * Exports the configuration copy package to other bundles as version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.w2l.osgi.configuration.copy;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
