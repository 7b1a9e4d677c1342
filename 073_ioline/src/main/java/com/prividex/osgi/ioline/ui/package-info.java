/**
 * Exports this package from the bundle at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.osgi.ioline.ui;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
