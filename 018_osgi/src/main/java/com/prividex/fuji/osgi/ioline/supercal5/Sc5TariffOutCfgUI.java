/*
 * A JavaFX pane for tariff output settings. It loads its FXML layout with this class's translated
 * bundle and keeps the Sc5StateOutputConfigurator it was created for.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/ioline/supercal5/views/Sc5TariffOutCfgUI.fxml")
public class Sc5TariffOutCfgUI extends AnchorPane{
	protected static final Logger LOG = LoggerFactory.getLogger(Sc5TariffOutCfgUI.class);

	private Sc5StateOutputConfigurator configurator;
	private boolean initialized = false;
	
	/**
	 * Field initializers run before the constructor body, so this service is ready when the
	 * constructor asks it for a translator.
	 */
	private TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);

	public Sc5TariffOutCfgUI(Configurator<Sc5IoLine> cfg) {
		Translator t = translatorFactory.getTranslator(Sc5TariffOutCfgUI.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());
		// The layout is loaded before this check, so a wrong configurator type fails only after
		// loading. Any type other than Sc5StateOutputConfigurator throws.
		if (cfg instanceof Sc5StateOutputConfigurator) {
			this.configurator = (Sc5StateOutputConfigurator) cfg;
		} else {
			throw new RuntimeException("Argument is not Sc5StateInputConfigurator but " + cfg.getClass());
		}
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		initialized = true;
	}

	
}
