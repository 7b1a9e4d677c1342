/**
 * Exports this element-model package from the OSGi bundle at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.xmlfile.common.elements;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
