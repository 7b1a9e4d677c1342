/**
 * Exports this adapter package for OSGi at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.nfc.connections.st25.adapter;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
