/**
 * Exports this encoder package from the bundle, versioned 2.0 for importers.
 */
@Export
@Version("2.0")
package com.prividex.mbuscodec.encoding.encoder;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
