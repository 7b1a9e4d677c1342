/**
 * Exports this package for OSGi consumers at package version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.fxcomponents.lora.transmissionintervals;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
