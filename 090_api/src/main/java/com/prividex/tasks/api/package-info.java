/**
 * Exports this package as OSGi bundle API at package version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.tasks.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
