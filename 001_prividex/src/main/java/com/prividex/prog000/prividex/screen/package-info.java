/**
 * The Prividex screen and the interface of its contents.
 */
@Export
@Version("1.0.0")
package com.prividex.prog000.prividex.screen;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
