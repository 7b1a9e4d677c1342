/**
 * Exports this package from its OSGi bundle, at package version 1.0, for importing bundles.
 */
@Export
@Version("1.0")
package com.prividex.tasks.lora.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
