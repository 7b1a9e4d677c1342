/**
 * Exports the readout package from its bundle at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.prog000.data.readout;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
