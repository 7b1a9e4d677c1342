/**
 * Exports the commands package from its OSGi bundle at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.mbsscodec.commands;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
