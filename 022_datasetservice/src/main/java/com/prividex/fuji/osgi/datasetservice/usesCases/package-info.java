/**
 * Exports the package from its OSGi bundle at package version 1.0.0, so other bundles can import
 * these use-case types.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.datasetservice.usesCases;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
