/**
 * Exports this API package to other OSGi bundles at package version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.upgrade.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
