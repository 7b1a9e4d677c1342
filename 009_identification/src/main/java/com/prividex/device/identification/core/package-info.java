@Export
@Version("1.0")
package com.prividex.device.identification.core;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
