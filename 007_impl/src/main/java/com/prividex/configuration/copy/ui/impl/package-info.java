/**
 * Exports this package at version 1.0.0 for other bundles to import.
 */
@Export
@Version("1.0.0")
package com.prividex.configuration.copy.ui.impl;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
