/*
 * Builds a JavaFX pane from FXML that shows and edits the Modbus settings of a Supercal5 module:
 * bus type, device address, baud rate, parity and stop bits, plus two quantity fields. The
 * constructor resolves a translator, keeps the given configurator only when it is a
 * Sc5ModbusModuleConfigurator, and then loads the FXML with the translator's bundle. The
 * FXML-annotated initialize links each enum choice box to an integer property in both directions.
 * It also sets up the address spinner to accept 0 to 247, showing 0 as a translated placeholder,
 * and finally registers this pane with the configurator. The getters hand out these properties so
 * the configurator can read and write the settings.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.modbus;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.TextFormatterUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.supercal5.Supercal5ModuleModBusBaudRate;
import com.prividex.tasks.supercal5.Supercal5ModuleModBusParity;
import com.prividex.tasks.supercal5.Supercal5ModuleModBusStopBits;
import com.prividex.tasks.supercal5.Supercal5ModuleModBusType;
import com.sun.javafx.collections.ImmutableObservableList;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/hwmodule/supercal5/modbus/views/Sc5StxModbusModuleCfgUI.fxml")
public class Sc5StxModbusModuleCfgUI extends AnchorPane {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5StxModbusModuleCfgUI.class);

	/**
	 * Fallback label and tooltip used when no translator is present; otherwise the matching KEY
	 * constants are looked up through the translator.
	 */
	protected static final String FAB_DEFAULT = "2 last fab no.";
	protected static final String FAB_KEY = "key.twolastfabno";
	protected static final String FAB_TOOLTIP_DEFAULT = "Two last digits of the fabrication number";
	protected static final String FAB_TOOLTIP_KEY = "key.twolastdigitsofthefabricationnumber";

	/**
	 * Stays null when the constructor gets any other Configurator type, and initialize then skips
	 * registering the pane.
	 */
	private Sc5ModbusModuleConfigurator configurator;

	/**
	 * Needed by the pair methods, which build the translated enum converters for each choice box
	 * from it.
	 */
	TranslatorFactoryService translatorFactory;

	@FXML
	ChoiceBox<Supercal5ModuleModBusType> modBusType;
	/**
	 * Integer code of the selected bus type, kept equal to the choice box by pairRange; baud,
	 * parity and stopBits below follow the same pattern.
	 */
	IntegerProperty type = new SimpleIntegerProperty();

	/**
	 * Holds the device address; both the value factory and the converter keep it within 0 to 247.
	 */
	@FXML
	Spinner<Number> macAddress;

	@FXML
	ChoiceBox<Supercal5ModuleModBusBaudRate> modBusBaud;
	IntegerProperty baud = new SimpleIntegerProperty();

	@FXML
	ChoiceBox<Supercal5ModuleModBusParity> modBusParity;
	IntegerProperty parity = new SimpleIntegerProperty();

	@FXML
	ChoiceBox<Supercal5ModuleModBusStopBits> modBusStopBits;
	IntegerProperty stopBits = new SimpleIntegerProperty();

	/**
	 * The getters return these two controls as Property<Number> through a raw cast.
	 */
	@FXML
	QuantifiedInteger protocolRevision;
	@FXML
	QuantifiedInteger resetCounter;

	private Translator translator;

	// Address 0 is displayed as the "last two fabrication number digits" placeholder
	class MacAddressConverter<T extends Number> extends StringConverter<Number> {
		/**
		 * The bounds clamp parsed text, and def is returned for text that is not a number.
		 */
		int min = 0, max = 247;
		int def = min;
		private String FAB = FAB_DEFAULT;

		public MacAddressConverter(Translator translator) {
			if (translator != null) {
				FAB = translator.getString(FAB_KEY);
			}
		}

		@Override
		public String toString(Number object) {
			// Anything at or below 0 shows the placeholder and anything above 247 shows "247", so
			// 300 is displayed as "247".
			if (object.intValue() <= min) {
				return FAB;
			} else if (object.intValue() > max) {
				return new Integer(max).toString();
			} else {
				return object.toString();
			}
		}

		@Override
		public Number fromString(String string) {
			// The placeholder maps back to 0, so text produced by toString reads back as the same
			// value.
			if (FAB.equals(string)) {
				return new Integer(0);
			} else {
				try {
					final int val = Integer.parseInt(string);

					// Input is clamped, so "500" becomes 247, "-3" becomes 0, and "abc" falls to
					// def, which is 0.
					if (val > max) {
						return new Integer(max);
					} else if (val < min) {
						return new Integer(min);
					} else {
						return new Integer(val);
					}
				} catch (NumberFormatException e) {
					return new Integer(def);
				}
			}
		}
	}

	public Sc5StxModbusModuleCfgUI(Configurator<Sc5HwModule> cfg, TranslatorFactoryService translatorFactory) {
		this.translatorFactory = translatorFactory;
		translator = translatorFactory.getTranslator(Sc5StxModbusModuleCfgUI.class);

		// Only this subtype can later receive the pane through setConfigUi.
		if (cfg instanceof Sc5ModbusModuleConfigurator) {
			LOG.debug("Sc5MbusModuleConfigurator configurator");
			configurator = (Sc5ModbusModuleConfigurator) cfg;
		} else {
			LOG.debug("Unknown configurator");
		}

		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);

		// Each pair call sets items, converter and the initial selection from the property's
		// current value before adding listeners.
		pairRange(modBusType, type);
		pairBaud(modBusBaud, baud);
		pairParity(modBusParity, parity);
		pairStopBits(modBusStopBits, stopBits);

		// The formatter gets its own converter, so typed text, including the placeholder, is
		// turned into a number.
		TextFormatter<Number> formatter = TextFormatterUtils.getIntegerFormatter(3,
				new MacAddressConverter<Number>(translator));
		macAddress.getEditor().setTextFormatter(formatter);
		// Stepping wraps around the range: from 1, decrementing by 2 gives -1, which is out of
		// range, so the value becomes 247; from 247, incrementing by 1 gives 0.
		macAddress.valueFactoryProperty().set(new SpinnerValueFactory<Number>() {
			int min = 0, max = 247;

			@SuppressWarnings("unchecked")
			@Override
			public void decrement(int steps) {
				int newval = getValue().intValue() - steps;
				if (newval <= max && newval >= min) {
					setValue(newval);
				} else {
					setValue(max);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void increment(int steps) {
				int newval = getValue().intValue() + steps;
				if (newval <= max && newval >= min) {
					setValue(newval);
				} else {
					setValue(min);
				}
			}
		});

		// Gives the factory the same converter as the editor formatter, so the spinner's displayed
		// text matches what the formatter parses.
		macAddress.valueFactoryProperty().get()
				.setConverter(new MacAddressConverter<>(translator));
		// bindBidirectional first copies the formatter's value into the factory property, then
		// keeps typed values and stepped values in step.
		macAddress.valueFactoryProperty().get().valueProperty()
				.bindBidirectional((Property<Number>) macAddress.getEditor().getTextFormatter().valueProperty());

		Tooltip lastDigitsToolTip = new Tooltip(
				translator == null ? FAB_TOOLTIP_DEFAULT : translator.getString(FAB_TOOLTIP_KEY));

		// The tooltip explaining the placeholder is set at start only when the address is 0.
		macAddress.setTooltip(
				macAddress.valueFactoryProperty().get().valueProperty().get()
						.intValue() == 0 ? lastDigitsToolTip : null);
		macAddress.valueFactoryProperty().get().valueProperty()
				.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(ObservableValue<? extends Number> observable, Number oldValue,
							Number newValue) {
						// Shows the tooltip whenever the value becomes 0 and removes it when the
						// value leaves 0.
						if (newValue.intValue() == 0) {
							macAddress.setTooltip(lastDigitsToolTip);
						} else if (oldValue.intValue() == 0 && newValue.intValue() != 0) {
							macAddress.setTooltip(null);
						}
					}
				});

		// Registration comes last, so the configurator sees fully wired controls and properties.
		if (configurator != null) {
			configurator.setConfigUi(this);
		}
	}

	/**
	 * The two listeners stop echoing because setting a property or choice box to its current value
	 * fires no change; a code written to rangeProperty selects its enum, which writes back the
	 * same code when the codes round-trip.
	 */
	protected void pairRange(ChoiceBox<Supercal5ModuleModBusType> range, IntegerProperty rangeProperty) {
		range.setItems(new ImmutableObservableList<>(Supercal5ModuleModBusType.values()));
		range.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5ModuleModBusType.class));
		range.setValue(Supercal5ModuleModBusType.fromIntegerValue(rangeProperty.intValue()));
		range.valueProperty().addListener(new ChangeListener<Supercal5ModuleModBusType>() {
			@Override
			public void changed(ObservableValue<? extends Supercal5ModuleModBusType> observable,
					Supercal5ModuleModBusType oldValue, Supercal5ModuleModBusType newValue) {
				rangeProperty.setValue(newValue.getIntegerValue());
			}
		});
		rangeProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				range.setValue(Supercal5ModuleModBusType.fromIntegerValue(newValue.intValue()));
			}
		});
	}

	/**
	 * Uses the same two-way pattern as pairRange, for the baud rate enum.
	 */
	protected void pairBaud(ChoiceBox<Supercal5ModuleModBusBaudRate> baud, IntegerProperty baudProperty) {
		baud.setItems(new ImmutableObservableList<>(Supercal5ModuleModBusBaudRate.values()));
		baud.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5ModuleModBusBaudRate.class));
		baud.setValue(Supercal5ModuleModBusBaudRate.fromIntegerValue(baudProperty.intValue()));
		baud.valueProperty().addListener(new ChangeListener<Supercal5ModuleModBusBaudRate>() {
			@Override
			public void changed(ObservableValue<? extends Supercal5ModuleModBusBaudRate> observable,
					Supercal5ModuleModBusBaudRate oldValue, Supercal5ModuleModBusBaudRate newValue) {
				baudProperty.setValue(newValue.getIntegerValue());
			}
		});
		baudProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

				baud.setValue(Supercal5ModuleModBusBaudRate.fromIntegerValue(newValue.intValue()));
			}
		});
	}

	/**
	 * Uses the same two-way pattern as pairRange, for the parity enum.
	 */
	protected void pairParity(ChoiceBox<Supercal5ModuleModBusParity> parity, IntegerProperty parityProperty) {
		parity.setItems(new ImmutableObservableList<>(Supercal5ModuleModBusParity.values()));
		parity.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5ModuleModBusParity.class));
		parity.setValue(Supercal5ModuleModBusParity.fromIntegerValue(parityProperty.intValue()));
		parity.valueProperty().addListener(new ChangeListener<Supercal5ModuleModBusParity>() {
			@Override
			public void changed(ObservableValue<? extends Supercal5ModuleModBusParity> observable,
					Supercal5ModuleModBusParity oldValue, Supercal5ModuleModBusParity newValue) {
				parityProperty.setValue(newValue.getIntegerValue());
			}
		});
		parityProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				parity.setValue(Supercal5ModuleModBusParity.fromIntegerValue(newValue.intValue()));
			}
		});
	}

	/**
	 * Uses the same two-way pattern as pairRange, for the stop bits enum.
	 */
	protected void pairStopBits(ChoiceBox<Supercal5ModuleModBusStopBits> stopBits,
			IntegerProperty stopBitsyProperty) {
		stopBits.setItems(new ImmutableObservableList<>(Supercal5ModuleModBusStopBits.values()));
		stopBits.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5ModuleModBusStopBits.class));
		stopBits.setValue(Supercal5ModuleModBusStopBits.fromIntegerValue(stopBitsyProperty.intValue()));
		stopBits.valueProperty().addListener(new ChangeListener<Supercal5ModuleModBusStopBits>() {
			@Override
			public void changed(ObservableValue<? extends Supercal5ModuleModBusStopBits> observable,
					Supercal5ModuleModBusStopBits oldValue, Supercal5ModuleModBusStopBits newValue) {
				stopBitsyProperty.setValue(newValue.getIntegerValue());
			}
		});
		stopBitsyProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				stopBits.setValue(Supercal5ModuleModBusStopBits.fromIntegerValue(newValue.intValue()));
			}
		});
	}

	/**
	 * Values written through these raw-cast properties reach the choice boxes through the
	 * listeners set by the pair methods.
	 */
	public Property<Number> getType() {
		return (Property) type;
	}

	public Property<Number> getParity() {
		return (Property) parity;
	}

	public Property<Number> getStopBits() {
		return (Property) stopBits;
	}

	public Property<Number> getBaud() {
		return (Property) baud;
	}

	/**
	 * Returns the factory's value property, which is bound to the editor's formatter, so writes
	 * here also update the shown text.
	 */
	public Property<Number> getMacAddress() {
		return macAddress.getValueFactory().valueProperty();
	}

	public Property<Number> getProtocolVersion() {

		return (Property) protocolRevision;
	}

	public Property<Number> getResetCounter() {
		return (Property) resetCounter;
	}

}
