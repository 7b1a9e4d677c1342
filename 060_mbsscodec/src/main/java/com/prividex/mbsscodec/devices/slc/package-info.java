/**
 * Exports this package to other OSGi bundles at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.mbsscodec.devices.slc;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
