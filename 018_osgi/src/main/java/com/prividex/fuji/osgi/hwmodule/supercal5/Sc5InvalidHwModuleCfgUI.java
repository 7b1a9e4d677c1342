/*
 * Builds a panel that shows a validation message for a module configuration that cannot be used.
 * The constructor stores the configurator's setConfigUi as a callback and then loads the FXML.
 * initialize, the FXML controller hook, passes the panel to that callback, so the configurator can
 * call setMessage.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will show invalid message
 */
@TranslationKey(value = "com/prividex/fuji/osgi/hwmodule/supercal5/views/Sc5InvalidHwModuleCfgUI.fxml")
public class Sc5InvalidHwModuleCfgUI extends AnchorPane {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5InvalidHwModuleCfgUI.class);
	private Consumer<Sc5InvalidHwModuleCfgUI> configurator;
	TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);

	@FXML
	Label validationMessage;

	/**
	 * Only the three configurator types checked here get a callback. With any other type,
	 * configurator stays null, initialize skips the hand-back, and the label keeps the text set in
	 * the FXML.
	 */
	public Sc5InvalidHwModuleCfgUI(Configurator<Sc5HwModule> cfg) {
		Translator t = translatorFactory.getTranslator(Sc5InvalidHwModuleCfgUI.class);
		if (cfg instanceof Sc5InvalidConfigurator) {
			LOG.debug("Sc5InvalidConfigurator configurator");
			configurator = ((Sc5InvalidConfigurator)cfg)::setConfigUi;
		} else if (cfg instanceof Sc5IncompatiblePowerSupplyConfigurator) {
			configurator = ((Sc5IncompatiblePowerSupplyConfigurator)cfg)::setConfigUi;
		} else if (cfg instanceof Sc5UnsupportedSlotConfigurator) {
			configurator = ((Sc5UnsupportedSlotConfigurator)cfg)::setConfigUi;
		} else {
			LOG.debug("Unknown configurator");
		}
		// The callback must be chosen before loading, because initialize reads configurator.
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		if (configurator != null) {
			configurator.accept(this);
		}
	}
	
	/**
	 * validationMessage is injected by the FXML, so this method works only after loading.
	 */
	public void setMessage(String myMessage) {
		LOG.debug("setMessage called with {}", myMessage == null ? "null" : myMessage);
		validationMessage.setText(myMessage);
	}
}
