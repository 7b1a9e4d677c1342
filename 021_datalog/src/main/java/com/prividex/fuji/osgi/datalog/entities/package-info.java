/**
 * Exports the datalog entities package to other OSGi bundles as version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.datalog.entities;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
