/**
 * Exports this package to other OSGi bundles at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.ui.info.superstatic7x9;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
