/**
 * Exports the superlinkc package to other bundles at version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.tasks.superlinkc;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
