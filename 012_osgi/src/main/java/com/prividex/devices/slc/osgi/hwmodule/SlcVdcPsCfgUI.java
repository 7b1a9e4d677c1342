/*
 * JavaFX pane for a power-supply module that loads its FXML with the translation bundle current at
 * construction and keeps the configurator only if it is an SlcPsConfigurator. The view receives no
 * values from it.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/slc/osgi/hwmodule/views/SlcVdcPsCfgUI.fxml")
public class SlcVdcPsCfgUI extends AnchorPane {
	protected static final Logger LOG = LoggerFactory.getLogger(SlcVdcPsCfgUI.class);
	private SlcPsConfigurator configurator;
	/**
	 * Initialized with the fields before the constructor body runs, so the translator lookup below
	 * can use it.
	 */
	TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);

	public SlcVdcPsCfgUI(Configurator<SlcHwModule> cfg) {
		Translator t = translatorFactory.getTranslator(SlcVdcPsCfgUI.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());
		// A configurator of any other type leaves the field null.
		if (cfg instanceof SlcPsConfigurator) {
			LOG.debug("Sc5PsConfigurator configurator");
			configurator = (SlcPsConfigurator) cfg;
		} else {
			LOG.debug("Unknown configurator");
		}
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		if (configurator != null) {
		}
	}
}
