/**
 * Exports the CSV export package to other OSGi bundles, versioned 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.history.export;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
