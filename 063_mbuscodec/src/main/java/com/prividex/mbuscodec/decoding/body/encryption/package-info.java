/**
 * Exports this encryption package to other OSGi bundles as package version 2.0.
 */
@Export
@Version("2.0")
package com.prividex.mbuscodec.decoding.body.encryption;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
