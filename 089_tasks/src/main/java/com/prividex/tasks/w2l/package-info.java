/**
 * Exports the w2l package from its OSGi bundle at version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.tasks.w2l;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
