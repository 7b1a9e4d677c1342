/**
 * Exports the gateway package to other OSGi bundles, versioned 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.history.entityGateway;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
