/**
 * Exports these use-case types as an OSGi package at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.datalog.useCases;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
