/**
 * Exports the presenter boundary package from the OSGi bundle at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.displayservice.deliveryMechanismBoundary;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
