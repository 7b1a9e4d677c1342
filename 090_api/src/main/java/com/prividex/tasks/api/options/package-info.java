/**
 * Exports this options package from the OSGi bundle at package version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.tasks.api.options;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
