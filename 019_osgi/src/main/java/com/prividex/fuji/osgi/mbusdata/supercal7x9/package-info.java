/**
 * Exports the 7x9 data connection package to other bundles at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.mbusdata.supercal7x9;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
