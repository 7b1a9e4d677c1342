/**
 * Exports the codec package to OSGi consumers as version 2.0.
 */
@Export
@Version("2.0")
package com.prividex.mbuscodec.codec;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
