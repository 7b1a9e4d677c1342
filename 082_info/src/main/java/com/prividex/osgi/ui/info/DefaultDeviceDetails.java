/*
 * Builds a JavaFX pane whose layout comes from an FXML view loaded with the current translation
 * bundle. It then fills the identification control from a string array. Every update is queued
 * onto the JavaFX application thread, so callers on any thread can set or clear the shown values.
 */
package com.prividex.osgi.ui.info;

import com.prividex.fxcomponents.MbusIdentification;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

@TranslationKey("com/prividex/osgi/ui/info/views/DefaultDeviceDetails.fxml")
public class DefaultDeviceDetails extends AnchorPane {

	@FXML private MbusIdentification mbusId;

	TranslatorFactoryService translatorFactory;

	public DefaultDeviceDetails(TranslatorFactoryService translatorFactory) {

		Translator t = translatorFactory.getTranslator(DefaultDeviceDetails.class);

		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

	public void setIdentification(String[] ids) {

		// Control properties may only be changed on the FX thread, so the whole update is deferred
		// there and runs later, not before this method returns.
		Platform.runLater(() -> {

			// Expected layout: [1] manufacturer, [2] address, [3] version, [4] device type code
			if (ids != null && ids.length >= 5) {

				mbusId.setManufacturerText(ids[1]);
				mbusId.setAddressText(ids[2]);
				mbusId.setVersionText(ids[3]);
				// Index 0 is ignored. Index 4 must hold a decimal integer, for example "7", which
				// fromValue maps to an enum constant whose name is shown. A non-numeric entry
				// throws NumberFormatException inside the queued task.
				mbusId.setDeviceTypeText(EN13757_DeviceType.fromValue(Integer.parseInt(ids[4])).name());

			} else {

				// A null array or one with fewer than five entries clears all four fields, so no
				// values from an earlier device stay on screen.
				mbusId.setManufacturerText("");
				mbusId.setAddressText("");
				mbusId.setDeviceTypeText("");
				mbusId.setVersionText("");
			}

		});

	}
}
