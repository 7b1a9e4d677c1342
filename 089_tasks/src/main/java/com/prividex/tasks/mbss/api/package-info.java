/**
 * Exports the MBSS API package to OSGi consumers at version 1.0.
 */
@Export
@Version("1.0")
package com.prividex.tasks.mbss.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
