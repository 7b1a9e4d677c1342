/**
 * Exports this package to other bundles under version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.mbuscomm.transport.fcb;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
