/**
 * Exports the warnings package as an OSGi bundle API at version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.tasks.api.warnings;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
