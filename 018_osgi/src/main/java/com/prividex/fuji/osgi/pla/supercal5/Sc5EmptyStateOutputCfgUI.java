/*
 * Builds the JavaFX pane for the settings-free state-output configuration. The constructor loads
 * the FXML layout with this class's translated bundle, then keeps the configurator only if it is
 * an Sc5EmptyStateConfigurator; any other type is just logged and left null.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fuji.osgi.ioline.supercal5.Sc5IoLine;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An configuration category for state outputs
 * @see Sc5EmptyStateConfigurator
 */
public class Sc5EmptyStateOutputCfgUI extends AnchorPane {
	protected static final Logger LOG = LoggerFactory.getLogger(Sc5EmptyStateOutputCfgUI.class);

	private Sc5EmptyStateConfigurator configurator;
	/**
	 * Field initializers run before the constructor body, so the translator service is already set
	 * when the constructor loads the FXML.
	 */
	TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);

	public Sc5EmptyStateOutputCfgUI(Configurator<Sc5IoLine> cfg) {
		Translator t = translatorFactory.getTranslator(Sc5EmptyStateOutputCfgUI.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());
		if (cfg instanceof Sc5EmptyStateConfigurator) {
			LOG.debug("Sc5EmptyConfigurator configurator");
			configurator = (Sc5EmptyStateConfigurator) cfg;
		} else {
			LOG.debug("Unknown configurator");
		}
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize "+this);
		if (configurator != null) {
		}
	}
}
