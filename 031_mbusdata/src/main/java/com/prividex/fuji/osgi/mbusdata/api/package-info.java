/**
 * Exports this API package to other OSGi bundles as package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.mbusdata.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
