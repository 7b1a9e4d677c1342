/**
 * Exports this package at version 1.0 for other OSGi bundles.
 */
@Export
@Version("1.0")
package com.prividex.libserial.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
