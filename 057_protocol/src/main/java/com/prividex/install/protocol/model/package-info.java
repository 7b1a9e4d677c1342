/**
 * Exports the model package for OSGi bundles, versioned 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.install.protocol.model;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
