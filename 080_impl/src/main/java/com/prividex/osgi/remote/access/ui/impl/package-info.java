/**
 * Exports this package to other bundles at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.osgi.remote.access.ui.impl;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
