/**
 * Exports the dialogs package for OSGi at package version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.fxcomponents.dialogs;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
