/*
 * JavaFX pane for the radio slot, built from an FXML view using the translator's current bundle.
 * The constructor keeps the configurator only when it is a SlcRadioConfigurator, then loads the
 * FXML. The loader injects the check boxes and version controls and calls initialize, which hands
 * this pane to the configurator's setConfigUi to fill them. The package-private getters expose the
 * check boxes' selected properties so the configurator can set them from the hardware bits.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/slc/osgi/hwmodule/views/SlcRadioCfgUI.fxml")
public class SlcRadioCfgUI extends AnchorPane {

	protected static final Logger LOG = LoggerFactory.getLogger(SlcRadioCfgUI.class);

	private SlcRadioConfigurator configurator;

	TranslatorFactoryService translatorFactory;

	/**
	 * Injected by FXMLLoader from the view, and null until loadFxml has run.
	 */
	@FXML CheckBox cbRadian;
	@FXML CheckBox cbWmbus;
	@FXML CheckBox cbWmbusSTM32;

	@FXML Label wmBusSTM32VersionLabel;
	@FXML QuantifiedText wmBusSTM32Version;
	
	LongProperty radioActivityCalendar = new SimpleLongProperty();
	IntegerProperty encryptionMode = new SimpleIntegerProperty();
	
	public SlcRadioCfgUI(Configurator<SlcHwModule> cfg) {
		this.translatorFactory = FxUtils.getTranslatorService(this);
		Translator t = translatorFactory.getTranslator(SlcRadioCfgUI.class);
		
		// The configurator must be assigned before loadFxml, because initialize runs during
		// loading and reads this field. For any other configurator type the view still loads but
		// is never filled.
		if (cfg instanceof SlcRadioConfigurator) {
			LOG.debug("Sc5MioRadioConfigurator configurator");
			this.configurator = (SlcRadioConfigurator) cfg;
		} else {
			LOG.debug("Unknown configurator");
		}
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

	@FXML
	// This method is called by the FXMLLoader when initialization is complete
	public void initialize() {
		LOG.debug("Initialize " + this);
		
		if (configurator != null) {
			configurator.setConfigUi(this);
		}
	}

	Property<Boolean> getRadian(){
		return cbRadian.selectedProperty();
	}
	
	Property<Boolean> getWmbus(){
		return cbWmbus.selectedProperty();
	}
	
	Property<Boolean> getWmbusSTM32(){
		return cbWmbusSTM32.selectedProperty();
	}
	
	public Label getWmBusSTM32VersionLabel() {
		return wmBusSTM32VersionLabel;
	}
	
	public QuantifiedText getWmBusSTM32Version() {
		return wmBusSTM32Version;
	}
}
