/**
 * Exports this API package from the OSGi bundle at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.osgi.export.fop.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
