/*
 * Shows an M-Bus identification in an FXML-loaded pane, filling its fields from a string array on
 * the FX thread.
 */
package com.prividex.fuji.osgi.ui.info;

import com.prividex.fxcomponents.MbusIdentification;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

@TranslationKey("com/prividex/fuji/osgi/ui/info/views/DefaultDeviceDetails.fxml")
public class DefaultDeviceDetails extends AnchorPane {

	@FXML private MbusIdentification mbusId;
	TranslatorFactoryService translatorFactory; 
	
	public DefaultDeviceDetails(TranslatorFactoryService translatorFactory) {
		Translator t= translatorFactory.getTranslator(DefaultDeviceDetails.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

	/**
	 * Entries 1 to 4 give manufacturer, address, version and a decimal device-type code, shown as
	 * the name of its EN13757_DeviceType constant; entry 0 is not read. A null array or one with
	 * fewer than five entries clears all four fields. runLater lets callers use this from any
	 * thread.
	 */
	public void setIdentification(String[] ids) {
		final String [] tmp_ids= ids;
		Platform.runLater(()-> {
			if ((tmp_ids != null)&&(tmp_ids.length >= 5)) {
				this.mbusId.setManufacturerText(tmp_ids[1]);
				this.mbusId.setAddressText(tmp_ids[2]);
				this.mbusId.setVersionText(tmp_ids[3]);
				this.mbusId.setDeviceTypeText(EN13757_DeviceType.fromValue(Integer.parseInt(tmp_ids[4])).name());
			} else {
				this.mbusId.setManufacturerText("");
				this.mbusId.setAddressText("");
				this.mbusId.setDeviceTypeText("");
				this.mbusId.setVersionText("");
			}
		});
	}
}
