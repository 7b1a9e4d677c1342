/**
 * Exports this package from the OSGi bundle at version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.fxcomponents.lora.parameters;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
