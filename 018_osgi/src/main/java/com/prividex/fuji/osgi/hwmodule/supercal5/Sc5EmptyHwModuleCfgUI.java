/*
 * A JavaFX pane for the configuration view of an empty slot. It loads its FXML layout with the
 * translator's current resource bundle and keeps the configurator only when it is an
 * Sc5EmptyConfigurator.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/hwmodule/supercal5/views/Sc5EmptyHwModuleCfgUI.fxml")
public class Sc5EmptyHwModuleCfgUI extends AnchorPane {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5EmptyHwModuleCfgUI.class);

	private Sc5EmptyConfigurator configurator;

	/**
	 * This initializer runs before the constructor body, so the factory is available to the first
	 * line of the constructor.
	 */
	TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);

	public Sc5EmptyHwModuleCfgUI(Configurator<Sc5HwModule> cfg) {
		Translator t = translatorFactory.getTranslator(Sc5EmptyHwModuleCfgUI.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());
		// Any other configurator type is only logged, and configurator stays null.
		if (cfg instanceof Sc5EmptyConfigurator) {
			LOG.debug("Sc5EmptyConfigurator configurator");
			configurator = (Sc5EmptyConfigurator) cfg;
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
