/**
 * Exports the checkbox container presenter package from the OSGi bundle at version 1.0.0.
 */
@Export
@Version("1.0.0")
package com.prividex.fuji.osgi.ui.presenter.checkBoxContainer;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
