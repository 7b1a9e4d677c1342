/*
 * JavaFX pane for editing a module's M-Bus primary address, secondary address and baud rate, built
 * from a translated FXML view. The constructor keeps the configurator only if it is an
 * Sc5MbusModuleConfigurator, then loads the FXML; initialize limits the controls, keeps the
 * baud-rate choice box and an integer property in step, and finally hands itself to the
 * configurator. The getters expose the three values as Number properties that the configurator
 * seeds and listens to.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.mbus;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.SonIntegerSpinner;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.TextFormatterUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.supercal5.Supercal5MbusBaudRate;
import com.sun.javafx.collections.ImmutableObservableList;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/hwmodule/supercal5/mbus/views/Sc5StxMbusModuleCfgUI.fxml")
public class Sc5StxMbusModuleCfgUI extends AnchorPane {

	protected final static Logger LOG = LoggerFactory.getLogger(Sc5StxMbusModuleCfgUI.class);

	private Sc5MbusModuleConfigurator configurator;

	private final static int PRIMARY_ADDRESS_MAX_VALUE = 250;

	TranslatorFactoryService translatorFactory;

	@FXML
	SonIntegerSpinner primaryAddress;

	@FXML
	QuantifiedInteger secondaryAddress;

	@FXML
	ChoiceBox<Supercal5MbusBaudRate> baudRate;

	IntegerProperty mbusBaudRate = new SimpleIntegerProperty();

	/**
	 * translatorFactory and configurator are assigned before the FXML is loaded, since initialize
	 * reads both; with any other configurator type the view still loads but stays unlinked.
	 */
	public Sc5StxMbusModuleCfgUI(Configurator<Sc5HwModule> cfg) {
		translatorFactory = FxUtils.getTranslatorService(this);
		Translator t = translatorFactory.getTranslator(Sc5StxMbusModuleCfgUI.class);
		if (cfg instanceof Sc5MbusModuleConfigurator) {
			LOG.debug("Sc5MbusModuleConfigurator configurator");
			configurator = (Sc5MbusModuleConfigurator) cfg;
		} else {
			LOG.debug("Unknown configurator");
		}
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		primaryAddress.setMinValue(0);
		primaryAddress.setMaxValue(PRIMARY_ADDRESS_MAX_VALUE);
		secondaryAddress.setTextFormatter(TextFormatterUtils.getLeadingZeroFormatter(8));
		

		LOG.debug("Initialize " + this);
		baudRate.setItems(new ImmutableObservableList<>(Supercal5MbusBaudRate.values()));
		baudRate.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5MbusBaudRate.class));
		// mbusBaudRate is still 0 here, so the choice starts at the rate that fromIntegerValue
		// gives for 0 until the configurator sets a value.
		baudRate.setValue(Supercal5MbusBaudRate.fromIntegerValue(mbusBaudRate.intValue()));
		// The two listeners keep the enum choice and the integer in step; each fires only on an
		// actual change, so the round trip stops once both agree.
		baudRate.valueProperty().addListener(new ChangeListener<Supercal5MbusBaudRate>() {

			@Override
			public void changed(ObservableValue<? extends Supercal5MbusBaudRate> observable, Supercal5MbusBaudRate oldValue, Supercal5MbusBaudRate newValue) {
				mbusBaudRate.setValue(newValue.getIntegerValue());
				LOG.debug("Source " + newValue);
			}
		});
		mbusBaudRate.addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				baudRate.setValue(Supercal5MbusBaudRate.fromIntegerValue(newValue.intValue()));
			}
		});
		primaryAddress.setMinValue(0);
		primaryAddress.setMaxValue(PRIMARY_ADDRESS_MAX_VALUE);
		// Runs last so the controls and the baud-rate sync are ready before the configurator
		// pushes its values into them.
		if (configurator != null) {
			configurator.setConfigUi(this);
		}
	}

	public Property<Number> getPrimaryAddress() {
		return primaryAddress.getValueFactory().valueProperty();
	}

	public Property<Number> getSecondaryAddress() {
		return secondaryAddress;
	}

	public Property<Number> getBaudRate() {
		return mbusBaudRate;
	}
}
