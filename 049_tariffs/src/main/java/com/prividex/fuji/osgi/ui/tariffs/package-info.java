/**
 * Exports this package to other bundles at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.ui.tariffs;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
