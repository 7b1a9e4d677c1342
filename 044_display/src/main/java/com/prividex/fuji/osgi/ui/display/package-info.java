/**
 * Exports this package from the bundle at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.ui.display;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
