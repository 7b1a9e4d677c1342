/**
 * Exports this package to other bundles as version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.ioline.supercal5;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
