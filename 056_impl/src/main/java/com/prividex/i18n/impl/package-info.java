/**
 * Exports the implementation package to other OSGi bundles at version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.i18n.impl;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
