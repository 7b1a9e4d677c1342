/**
 * Exports the SQ1 alarms package for OSGi at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.sq1.alarms;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
