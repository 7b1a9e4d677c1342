/**
 * Exported as the OSGi package com.prividex.tasks.util at package version 1.0.
 */
@Export
@org.osgi.annotation.versioning.Version("1.0")
package com.prividex.tasks.util;

import org.osgi.annotation.bundle.Export;
