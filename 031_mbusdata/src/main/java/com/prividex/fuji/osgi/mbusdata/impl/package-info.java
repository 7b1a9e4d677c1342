/**
 * Exports the implementation package at version 1.0.0 to other OSGi bundles.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.mbusdata.impl;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
