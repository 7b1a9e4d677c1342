/*
 * Builds an FXML form for a meter's primary and secondary addresses, baud rate and hot- and
 * cold-pipe sensor fields. The constructor keeps the configurator only if it is a
 * Sc5MetConfigurator, then loads the FXML. initialize sets the input filters and keeps the
 * baud-rate choice box and the integer mbusBaudRate in step in both directions. It then hands the
 * panel to the configurator, which reaches the fields through the getters.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedText;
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
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.util.converter.IntegerStringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value = "com/prividex/fuji/osgi/hwmodule/supercal5/views/Sc5MetCfgUI.fxml")
public class Sc5MetCfgUI extends AnchorPane {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5MetCfgUI.class);
	/**
	 * This stays null for any other configurator type, and then initialize does not hand the panel
	 * over.
	 */
	private Sc5MetConfigurator configurator;

	TranslatorFactoryService translatorFactory;

	@FXML QuantifiedInteger primaryAddress;
	@FXML QuantifiedInteger secondaryAddress;
	@FXML ChoiceBox<Supercal5MbusBaudRate> baudRate;

	@FXML QuantifiedText hotPipeSerial;
	@FXML QuantifiedText hotPipeR0;
	@FXML QuantifiedText hotPipeA;
	@FXML QuantifiedText hotPipeB;
	@FXML QuantifiedText coldPipeSerial;
	@FXML QuantifiedText coldPipeR0;
	@FXML QuantifiedText coldPipeA;
	@FXML QuantifiedText coldPipeB;
	@FXML GroupBox sensorParametersGb;
	@FXML HBox sensorParametersHbox;

	/**
	 * Holds the baud rate as a number, so callers of getBaudRate bind to an integer instead of the
	 * enum choice box.
	 */
	IntegerProperty mbusBaudRate = new SimpleIntegerProperty();
	public Sc5MetCfgUI(Configurator<Sc5HwModule> cfg) {
		translatorFactory = FxUtils.getTranslatorService(this);
		Translator t = translatorFactory.getTranslator(Sc5MetCfgUI.class);
		if (cfg instanceof Sc5MetConfigurator) {
			LOG.debug("Sc5MbusModuleConfigurator configurator");
			configurator = (Sc5MetConfigurator)cfg;
		} else {
			LOG.debug("Unknown configurator");
		}
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);

		// Accept only primary addresses from 0 to 250
		primaryAddress.setTextFormatter(new TextFormatter<Integer>(new IntegerStringConverter(), 0, change -> {
			String newText = change.getControlNewText();
			// The first branch covers 0 to 199, including one leading zero such as "07". "019",
			// "251" and the empty text fail, and the edit is dropped, so the last digit cannot be
			// deleted.
			if (newText.matches("^(1?[0-9]{1,2}|2[0-4][0-9]|250)$")) {
				return change;
			} else {
				return null;
			}
		}));
		secondaryAddress.setTextFormatter(TextFormatterUtils.getLeadingZeroFormatter(8));

		baudRate.setItems(new ImmutableObservableList<>(Supercal5MbusBaudRate.values()));
		baudRate.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5MbusBaudRate.class));
		// mbusBaudRate still holds its default 0 here, so the first selection is whatever
		// fromIntegerValue returns for 0.
		baudRate.setValue(Supercal5MbusBaudRate.fromIntegerValue(mbusBaudRate.intValue()));
		baudRate.valueProperty().addListener(new ChangeListener<Supercal5MbusBaudRate>() {

			@Override
			public void changed(ObservableValue<? extends Supercal5MbusBaudRate> observable, Supercal5MbusBaudRate oldValue,
					Supercal5MbusBaudRate newValue) {
				// A null selection is ignored, so clearing the choice box keeps the last integer
				// rate.
				if (newValue != null) {
					mbusBaudRate.setValue(newValue.getIntegerValue());
					LOG.debug("Source " + newValue);
				}
			}
		});

		mbusBaudRate.addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// A change to the integer from outside moves the selection. The selection listener
				// then writes back the rate's integer, and if that equals the value just set, the
				// property fires no further event, so the two listeners stop.
				baudRate.setValue(Supercal5MbusBaudRate.fromIntegerValue(newValue.intValue()));
			}

		});

		// This runs last, so the configurator finds the formatters and listeners already in place
		// when it fills or binds fields.
		if (configurator != null) {
			configurator.setConfigUi(this);
		}
	}

	/**
	 * Returns the QuantifiedInteger control itself as a Property<Number>, so callers can bind to
	 * it directly.
	 */
	public Property<Number> getPrimaryAddress() {
		return primaryAddress;
	}

	public Property<Number> getSecondaryAddress() {
		return secondaryAddress;
	}

	/**
	 * Returns mbusBaudRate rather than the choice box; its listener keeps the selection in step.
	 */
	public Property<Number> getBaudRate() {
		return mbusBaudRate;
	}

	public QuantifiedText getHotPipeSerial() {
		return hotPipeSerial;
	}

	public QuantifiedText getHotPipeR0() {
		return hotPipeR0;
	}

	public QuantifiedText getHotPipeA() {
		return hotPipeA;
	}

	public QuantifiedText getHotPipeB() {
		return hotPipeB;
	}

	public QuantifiedText getColdPipeSerial() {
		return coldPipeSerial;
	}

	public QuantifiedText getColdPipeR0() {
		return coldPipeR0;
	}

	public QuantifiedText getColdPipeA() {
		return coldPipeA;
	}

	public QuantifiedText getColdPipeB() {
		return coldPipeB;
	}

	public GroupBox getSensorParametersGb() {
		return sensorParametersGb;
	}

	public HBox getSensorParametersHbox() {
		return sensorParametersHbox;
	}



}
