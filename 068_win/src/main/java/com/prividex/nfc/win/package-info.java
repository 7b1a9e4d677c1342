/**
 * Marks this package for OSGi export at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.nfc.win;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
