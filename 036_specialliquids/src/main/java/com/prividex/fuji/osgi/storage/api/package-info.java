/**
 * Storage of the data files the program keeps and updates: special liquids, deviation curves and
 * downloaded software.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.storage.api;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
