/*
 * Builds a power-supply settings pane by loading its FXML layout with the translator's current
 * resource bundle. It stores the given configurator only when it is an Sc5PsConfigurator and logs
 * which case applied. initialize only logs and performs no further wiring.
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

@TranslationKey("com/prividex/fuji/osgi/hwmodule/supercal5/views/Sc5VacPsCfgUI.fxml")
public class Sc5VacPsCfgUI extends AnchorPane {
	
	protected static final Logger LOG = LoggerFactory.getLogger(Sc5VacPsCfgUI.class);
	private Sc5PsConfigurator configurator;
	/**
	 * Field initializers run before the constructor body, so the factory is ready when the
	 * constructor asks it for a translator.
	 */
	TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
	
	public Sc5VacPsCfgUI(Configurator<Sc5HwModule> cfg) {
		Translator t = translatorFactory.getTranslator(Sc5VacPsCfgUI.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());
		if (cfg instanceof Sc5PsConfigurator) {
			LOG.debug("Sc5PsConfigurator configurator");
			configurator = (Sc5PsConfigurator)cfg;
		}
		else {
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
