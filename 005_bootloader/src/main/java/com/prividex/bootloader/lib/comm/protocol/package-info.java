/**
 * Exports the protocol package from the OSGi bundle at version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.bootloader.lib.comm.protocol;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
