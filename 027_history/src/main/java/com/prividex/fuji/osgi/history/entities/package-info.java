/**
 * Exports this package to other OSGi bundles with package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.history.entities;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
