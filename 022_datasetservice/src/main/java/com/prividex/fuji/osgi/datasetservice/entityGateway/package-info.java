/**
 * Exports this gateway package from its OSGi bundle at version 1.0.0, so other bundles can import
 * it.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.datasetservice.entityGateway;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
