/**
 * Exports the Supercal 731 parameters UI package at package version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.ui.info.supercal731;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
