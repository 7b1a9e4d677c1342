/**
 * Exports this package from its OSGi bundle at package version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.tasks.supercomw1;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
