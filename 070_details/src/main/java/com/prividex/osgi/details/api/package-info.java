/**
 * Exports the details API package to other OSGi bundles at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.osgi.details.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
