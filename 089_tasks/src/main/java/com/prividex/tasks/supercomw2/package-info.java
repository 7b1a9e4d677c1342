/**
 * Exports this package as an OSGi bundle package at version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.tasks.supercomw2;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
