/**
 * Exports this API package to other bundles at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.updater.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
