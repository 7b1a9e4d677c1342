/**
 * Exports this encoding package to OSGi consumers at package version 2.0.
 */
@Export
@Version("2.0")
package com.prividex.mbuscodec.encoding;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
