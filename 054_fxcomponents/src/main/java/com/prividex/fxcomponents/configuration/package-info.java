/**
 * Exports this package from its OSGi bundle at version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.fxcomponents.configuration;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
