/**
 * Exports the warning-rule package to other OSGi bundles at version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.tasks.supercomw1.warnings;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
