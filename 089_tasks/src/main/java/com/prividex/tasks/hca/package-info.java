/**
 * Exports the hca package to other OSGi bundles at package version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.tasks.hca;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
