/**
 * Exports the hca warnings package to other OSGi bundles as version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.tasks.hca.warnings;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
