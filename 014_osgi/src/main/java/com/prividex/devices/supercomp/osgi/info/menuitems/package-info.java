/**
 * Exports the menu item package to other bundles as version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.devices.supercomp.osgi.info.menuitems;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
