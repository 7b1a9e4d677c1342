/**
 * Exports this package as an OSGi bundle package at version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.fxcomponents.devices.sq1;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
