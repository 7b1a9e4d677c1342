/*
 * A JavaFX pane for a power-supply slot's configuration view. It loads its FXML layout with the
 * translator's current resource bundle and keeps the configurator only when it is an
 * Sc5PsConfigurator.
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

@TranslationKey("com/prividex/fuji/osgi/hwmodule/supercal5/views/Sc5DCellPsCfgUI.fxml")
public class Sc5DCellPsCfgUI extends AnchorPane {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5DCellPsCfgUI.class);

	private Sc5PsConfigurator configurator;

	/**
	 * Field initializers run before the constructor body, so translatorFactory is already set when
	 * the constructor asks it for a translator.
	 */
	TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);

	public Sc5DCellPsCfgUI(Configurator<Sc5HwModule> cfg) {
		Translator t = translatorFactory.getTranslator(Sc5DCellPsCfgUI.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());
		// Any other configurator type is only logged, and configurator stays null.
		if (cfg instanceof Sc5PsConfigurator) {
			LOG.debug("Sc5DCellPsCfgUI configurator");
			configurator = (Sc5PsConfigurator) cfg;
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
