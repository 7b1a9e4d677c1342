/**
 * Exports the decoding package from the bundle at version 2.0.
 */
@Export
@Version("2.0")
package com.prividex.mbuscodec.decoding;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
