/**
 * Exports the verification package as version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.sq1.osgi.verification;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
