/**
 * Exports this API package to OSGi consumers at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.osgi.ioline.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
