/**
 * Exports the radiocalendar package from its OSGi bundle at package version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.fxcomponents.radiocalendar;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
