/**
 * Exports this PKI API package to other bundles at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.osgi.security.pki.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
