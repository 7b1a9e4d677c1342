/**
 * Exports this codec package to other OSGi bundles at version 2.0.
 */
@Export
@Version("2.0")
package com.prividex.mbus.core.codecs;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
