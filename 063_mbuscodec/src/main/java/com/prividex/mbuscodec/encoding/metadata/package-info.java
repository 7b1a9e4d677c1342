/**
 * Exports this package to other OSGi bundles at package version 2.0.
 */
@Export
@Version("2.0")
package com.prividex.mbuscodec.encoding.metadata;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
