/**
 * These annotations export this package for OSGi bundles at package version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.tasks.radiocalendar;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
