/*
 * Connects the LoRaWAN settings of a Supercal5 module to JavaFX editors through one configuration
 * string read from the M-Bus connection. The string is parsed into a Supercal5ModuleLoRa, and its
 * fields are copied into observable properties that the UI controls are bound to. Each edit goes
 * back through a Supercal5ModuleLoRa setter, and the string that setter returns is passed through
 * updateConfig into moduleConfigString. A listener on moduleConfigString reparses each non-null
 * new string, so moduleLoRa and the properties follow the last written configuration. The records
 * must be read by setLocalInitialValues, which runs from the constructor on the FX thread and
 * again in setConfigUi, before the setXxxUI methods attach listeners that use moduleLoRa.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.lora;

import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datetimeservice.FxRtcSynchInfo;
import com.prividex.fuji.osgi.datetimeservice.FxTimeZoneService;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.lora.LoraParametersUIController;
import com.prividex.fxcomponents.lora.eui.LoraEui;
import com.prividex.fxcomponents.lora.parameters.LoraParameters;
import com.prividex.fxcomponents.lora.parameters.keys.LoraKeys;
import com.prividex.fxcomponents.lora.status.LoraStatus;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraTransmissionIntervals;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.prog000.device.lora.LoraParametersControllerImpl;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.hca.HCAParametersStates;
import com.prividex.tasks.lora.api.LoRaWanConfirmMode;
import com.prividex.tasks.lora.api.LoRaWanConstants;
import com.prividex.tasks.lora.api.LoRaWanParameters;
import com.prividex.tasks.lora.api.LoRaWanParameters.LoRaWanRTCSync;
import com.prividex.tasks.lora.api.Status;
import com.prividex.tasks.supercal5.Supercal5ModuleLoRa;
import com.prividex.tasks.supercal5.Supercal5Slot;
import com.prividex.units.conversion.DurationUnit;
import com.prividex.units.conversion.PhysicalQuantity;
import com.sun.javafx.collections.ImmutableObservableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5LoraParametersConfigurator extends LoraParametersControllerImpl<LoraParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, LoraStatus>
		implements LoraParametersUIController<LoraParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, LoraStatus>, Sc5SlotConfigurator<Sc5HwModule>, FxRtcSynchInfo {

	/**
	 * Both placeholders are %d, so min and max must be integral Number types such as Integer.
	 */
	final private static String TX_INT_MIN_MAX_FORMAT = "(%d - %d)";

	public static final String LORA_CONFIGURATOR_TYPE = "LoRa";

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5LoraParametersConfigurator.class);

	/**
	 * Chosen once in the constructor from the module's slot. All three record keys end with it, so
	 * an instance reads only the records of its own slot.
	 */
	private final String CONFIGURATION_SUFFIX;
	private final String CONFIGURATION_KEY;
	private final String TYPE_KEY;
	private final String FW_VERSION_KEY;

	Supercal5ModuleLoRa moduleLoRa;

	/**
	 * Limits for the rejoin interval editor, which setLoraTransmissionIntervalsUI shows in days.
	 */
	private static final Number MAX_REJOIN = LoRaWanConstants.REJOIN_INTERVAL_MAX;
	private static final Number MIN_REJOIN = LoRaWanConstants.REJOIN_INTERVAL_MIN;
	/**
	 * Lower limits in minutes for the SF7–SF9 and SF10–SF12 editors. The shared maximum of 44640
	 * is 31 × 24 × 60 minutes.
	 */
	private static final Number TRANSMISSION_INTERVAL_MIN_7_9 = 30; // minutes
	private static final Number TRANSMISSION_INTERVAL_MIN_10_12 = 60;
	private static final Number TRANSMISSION_INTERVAL_MAX = 44640; // 31 days
	/**
	 * Bounds in seconds for the delayed join editor.
	 */
	private static final Number DELAY_JOIN_MIN = 0;
	private static final Number DELAY_JOIN_MAX = 255;
	// TaskLibrary
	Translator translatorTaskLibrary;

	/**
	 * The module this configurator serves. Its slot selects CONFIGURATION_SUFFIX.
	 */
	private Sc5HwModule myInput;

	/**
	 * Static and created empty, so every instance returns the same empty list from getIoLines.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);

	// Values from the M-Bus records
	private StringProperty moduleConfigString = new SimpleStringProperty();
	/**
	 * Bound to the FW_VERSION_KEY record and read by getFwVersion.
	 */
	private StringProperty moduleFwVersionString = new SimpleStringProperty();
	/**
	 * Set from the TYPE_KEY record when it exists. Nothing in this file reads it afterwards.
	 */
	private StringProperty moduleTypeString = new SimpleStringProperty();

	// Local Lora Properties
	protected IntegerProperty delayedJoinInterval = new SimpleIntegerProperty();
	/**
	 * Flag word parsed from the configuration. The application key field drives bit 0, the Join
	 * EUI field drives bit 1 and the datarate checkbox sets bit 2. Each listener writes the new
	 * word into moduleLoRa before the configuration is published.
	 */
	protected IntegerProperty setProcess = new SimpleIntegerProperty();
	private StringProperty stApplicationKey = new SimpleStringProperty();

	// Initial values of JoinEUI and ApplicationKey
	private String oldLoraJoinEUI;
	/**
	 * Captured only in setLocalInitialValues. The key and Join EUI listeners compare edits against
	 * these values to decide bits 0 and 1 of setProcess.
	 */
	private String oldApplicationKey;

	/**
	 * Its native time zone offset property is bound both ways to the time zone spinner.
	 */
	private FxTimeZoneService tzSrv;

	/**
	 * Derives the three record keys from the slot. Reading the records and binding
	 * moduleConfigString are deferred with Platform.runLater to the JavaFX application thread.
	 * Until that runnable has run, moduleLoRa is still null.
	 */
	public Sc5LoraParametersConfigurator(Sc5HwModule sc5HwModule, Supercal731DataConnection myConn, TranslatorFactoryService translatorFactory, SuperProgLicense myLicense, FxUnitService unitService, DatasetService<?> datasetService, FxTimeZoneService timeZoneService) {
		super(myConn, myLicense, unitService, translatorFactory, (DatasetService) datasetService);
		myInput = sc5HwModule;
		this.tzSrv = timeZoneService;
		if (Supercal5Slot.SLOT1.equals(myInput.getSlot())) {
			CONFIGURATION_SUFFIX = "-3-0-0-0";
		} else {
			CONFIGURATION_SUFFIX = "-5-0-0-0";
		}
		CONFIGURATION_KEY = "DeviceSpecificValue19" + CONFIGURATION_SUFFIX;
		FW_VERSION_KEY = "OtherSoftwareVersion" + CONFIGURATION_SUFFIX;
		TYPE_KEY = "InterfaceType" + CONFIGURATION_SUFFIX;
		translatorTaskLibrary = translatorFactory.getTranslator(HCAParametersStates.class);
		Platform.runLater(() -> {
				LOG.info("Init Sc5LoraParametersConfigurator");
				setLocalInitialValues();
				bindLocalProperties();
				LOG.info("Init Sc5LoraParametersConfigurator done");
		});
	}

	/**
	 * Left empty because setLocalInitialValues and bindLocalProperties do this work, and the
	 * constructor schedules them itself.
	 */
	@Override
	protected void setInitialValues() {
		// Local initial values are set already
	}

	@Override
	protected void bindProperties() {
		// Local properties are bound already
	}

	/**
	 * Hands moduleConfigString and moduleFwVersionString to myConn together with their record
	 * keys. It then makes each non-null new configuration string reparse into moduleLoRa and the
	 * properties. With no connection, nothing is bound or listened to.
	 */
	private void bindLocalProperties() {

		LOG.info("Bind SC5 LoraWAN properties");

		if (myConn == null) {
			return;
		}

		// If the first bindProperty throws, the second is skipped. The listener below is added
		// either way.
		try {
			myConn.bindProperty(moduleConfigString, this, Arrays.asList(CONFIGURATION_KEY));
			myConn.bindProperty(moduleFwVersionString, this, Arrays.asList(FW_VERSION_KEY));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// This listener closes the write loop. updateConfig sets the string, the string is
		// reparsed, and the properties take the values the module object encoded. JavaFX fires
		// change listeners only on a real change, so a reparse that yields equal values ends the
		// chain.
		moduleConfigString.addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				if (newValue == null) {
					return;
				}
				getPropertyValuesFromBuffer(newValue);
			}
		});
	}

	private void setLocalInitialValues() {

		LOG.info("Set initial values");

		// If there is no configuration record, or only the empty one of a binding made before the
		// module was read, moduleLoRa and the old EUI and key stay unset. The UI listeners that
		// dereference them need a record to have been read.
		IMbusRecord idRec = myConn.getRecord(CONFIGURATION_KEY);
		// On the constructor path the listener on moduleConfigString is not yet added, so the
		// explicit parse on the next lines is what fills moduleLoRa. When called from setConfigUi,
		// the set may already have parsed once, and the string is then parsed again.
		if (idRec != null && !idRec.getValueAsString().isEmpty()) {
			LOG.info("Set config to " + idRec.getValueAsString());
			moduleConfigString.set(idRec.getValueAsString());
			getPropertyValuesFromBuffer(idRec.getValueAsString());

			// The baseline is kept in the string form from getEUIString, so the Join EUI listener
			// can compare edited values in the same form.
			oldLoraJoinEUI = moduleLoRa.getEUIString(moduleLoRa.getJoinEUI());
			oldApplicationKey = moduleLoRa.getApplicationKey();

		}

		// Firmware version and interface type are copied whenever their records exist. Unlike the
		// configuration, an empty value is stored as is, and getFwVersion then shows it as "-".
		idRec = myConn.getRecord(FW_VERSION_KEY);
		if (idRec != null) {
			LOG.info("Set version to " + idRec.getValueAsString());
			moduleFwVersionString.set(idRec.getValueAsString());
		}
		idRec = myConn.getRecord(TYPE_KEY);
		if (idRec != null) {
			LOG.info("Set error to " + idRec.getValueAsInteger());
			moduleTypeString.set(idRec.getValueAsString());
		}

	}

	/**
	 * Replaces moduleLoRa with a new object parsed from the string, so every listener that calls
	 * moduleLoRa afterwards edits the latest configuration. Each property is set in its own try: a
	 * failing getter only logs an error and leaves that one property at its old value. An
	 * exception from the constructor itself is not caught.
	 */
	private void getPropertyValuesFromBuffer(String configurationString) {
		moduleLoRa = new Supercal5ModuleLoRa(configurationString);
		try {
			qtLoraDeviceEui.set(moduleLoRa.getDeviceEUI());
			LOG.info("Set LoraJoinEUI to " + moduleLoRa.getEUIString(moduleLoRa.getDeviceEUI()));
		} catch (Exception e) {
			LOG.error("Failed to set value to DevEUI");
		}
		try {
			qtLoraJoinEui.set(moduleLoRa.getJoinEUI());
			LOG.info("Set LoraDeviceEUI to " + moduleLoRa.getEUIString(moduleLoRa.getJoinEUI()));
		} catch (Exception e) {
			LOG.error("Failed to set value to LoraStatus");
		}
		try {
			stApplicationKey.set(moduleLoRa.getApplicationKey());
			LOG.info("Set ApplicationKey");
		} catch (Exception e) {
			LOG.error("Failed to set value to ApplicationKey");
		}
		try {
			// One stored value serves SF7 to SF9, so all three properties receive it. SF10 to SF12
			// are handled the same way below.
			int val = moduleLoRa.getSF7SF9();
			sf7.set(val);
			sf8.set(val);
			sf9.set(val);
			LOG.info("Set sf7-sf9 to " + val);
		} catch (Exception e) {
			LOG.error("Failed to set value to SF7-SF9 Transmission Intervals");
		}
		try {
			int val = moduleLoRa.getSF10SF12();
			sf10.set(val);
			sf11.set(val);
			sf12.set(val);
			LOG.info("Set sf10-sf12 to " + val);
		} catch (Exception e) {
			LOG.error("Failed to set value to SF10-SF12 Transmission Intervals");
		}
		try {
			joinInterval.set(moduleLoRa.getJoinInterval());
			LOG.info("Set joinInterval to " + moduleLoRa.getJoinInterval());
		} catch (Exception e) {
			LOG.error("Failed to set value to JoinInterval");
		}
		try {
			loraParameters.set(moduleLoRa.getLoraParameters());
			LOG.info("Set loraParameters to " + moduleLoRa.getLoraParameters());
		} catch (Exception e) {
			LOG.error("Failed to set value to Lora Parameters");
		}
		try {
			setProcess.set(moduleLoRa.getSetProcess());
			LOG.info("Set setProcess to " + moduleLoRa.getSetProcess());
		} catch (Exception e) {
			LOG.error("Failed to set value to Set Process");
		}
		try {
			delayedJoinInterval.set(moduleLoRa.getDelayedJoinInterval());
			LOG.info("Set delayedJoinInterval to " + moduleLoRa.getDelayedJoinInterval());
		} catch (Exception e) {
			LOG.error("Failed to set value to Delayed Join Interval");
		}
		try {
			// Kept as an int. setLoraStatusUI decodes it with the Status helpers.
			loraStatus.set(moduleLoRa.getStatus().intValue());
			LOG.info("Set moduleStatus to " + moduleLoRa.getStatus());
		} catch (Exception e) {
			LOG.error("Failed to set value to module status");
		}

	}

	/**
	 * Casts the argument to Sc5LoraModuleParameters, so only that type is accepted, and null does
	 * nothing. The datarate checkbox, RTC checkbox and confirm mode box are three views of the
	 * loraParameters word. Each control writes its bits into the word, and one listener on
	 * loraParameters pushes the word back to all three controls and into the configuration.
	 * Initial control values are set before their listeners are added, so loading them writes
	 * nothing back.
	 */
	@Override
	public void setLoraParametersUI(LoraParameters paramUI) {
		if (paramUI != null) {
			Sc5LoraModuleParameters myUi = (Sc5LoraModuleParameters) paramUI;

			/**
			 * DATARATE AND RTC SYNCH
			 */
			Short val = loraParameters.getValue().shortValue();

			myUi.getCbDatarate().selectedProperty().set((val & getDatarateBit()) != 0);
			myUi.getCbAutomaticRTC().selectedProperty().set(!LoRaWanRTCSync.NO_RTC.equals(LoRaWanRTCSync.fromParameters(val)));

			myUi.getCbAutomaticRTC().selectedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					short target = loraParameters.getValue().shortValue();
					// Short.toUnsignedInt keeps the word positive when bit 15 is set; for example,
					// short -32768 becomes 32768.
					loraParameters.set(Short.toUnsignedInt(LoRaWanRTCSync.setValue(target, (short) (newValue ? 1 : 0))));
				}
			});

			myUi.getCbDatarate().selectedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					// val is the word before this change. (val & ~64) == val holds only when the
					// datarate bit was clear before. For example, old 0x05 gives 0x05, so
					// setProcess gains bit 2 (0 becomes 4). Old 0x45 gives 0x05, which differs
					// from 0x45, so setProcess is reset to 0.
					int val = loraParameters.get();
					if (newValue) {
						// This set first fires the loraParameters listener, which writes the
						// parameters into the configuration. The setProcess update below then
						// publishes its own configuration string.
						loraParameters.set(val | getDatarateBit());
					} else {
						loraParameters.set(val & ~getDatarateBit());
					}
					if ((val & ~getDatarateBit()) == val) {
						val = setProcess.getValue() | (1 << 2);
						setProcess.setValue(val);
						String configuration = moduleLoRa.setSetProcess(val);

						updateConfig(configuration);
					} else {
						// Clear all set-process flags
						setProcess.setValue(0);
						String configuration = moduleLoRa.setSetProcess(0);

						updateConfig(configuration);
					}
				}
			});

			LOG.debug("bind rtc synch to {}", myUi.getCbAutomaticRTC().selectedProperty());
			LOG.debug("rtc synch is {}, {}", System.identityHashCode(rtcSynchProperty), rtcSynchProperty);

			// Unbinding first lets a later call rebind rtcSynchProperty to the newest checkbox.
			// While bound, it follows the checkbox and cannot be set directly.
			rtcSynchProperty.unbind();
			rtcSynchProperty.bind(myUi.getCbAutomaticRTC().selectedProperty());

			myUi.getCbAutomaticRTC().selectedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					LOG.debug("rtc synch value changed to {}", newValue);
					LOG.debug("rtcSynchProperty value is {} from {}", rtcSynchProperty.getValue(), System.identityHashCode(rtcSynchProperty));
				}
			});

			LOG.debug("rtc synch is {}", rtcSynchProperty);

			/**
			 * CONFIRM MODE
			 */
			StringConverter converter = EnumUtils.getConverter(translatorFactory, LoRaWanConfirmMode.class);

			// The combo box holds LoRaWanConfirmMode values, while the bits are read through
			// LoRaWanParameters.LoRaWanConfirmMode. The two enums are therefore matched by their
			// integer values.
			LoRaWanConfirmMode confirmMode = LoRaWanConfirmMode.fromIntegerValue(LoRaWanParameters.LoRaWanConfirmMode.fromParameters(loraParameters.getValue().shortValue()).getIntegerValue());

			myUi.getCbConfirmMode().setItems(new ImmutableObservableList<>(LoRaWanConfirmMode.values()));
			myUi.getCbConfirmMode().setConverter(converter);
			myUi.getCbConfirmMode().setValue(confirmMode);

			// Automatic setting LoraParameters.
			myUi.getCbConfirmMode().valueProperty().addListener(new ChangeListener<IntegerValueEnum>() {
				@Override
				public void changed(ObservableValue<? extends IntegerValueEnum> observable, IntegerValueEnum oldValue, IntegerValueEnum newValue) {
					// The selected mode's integer value is narrowed to short and written into the
					// confirm-mode bits of the current word. The resulting new word fires the
					// loraParameters listener below.
					loraParameters.set(Short.toUnsignedInt(LoRaWanParameters.LoRaWanConfirmMode.setValue(loraParameters.getValue().shortValue(), newValue.getIntegerValue().shortValue())));

				}
			});

			loraParameters.addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					// Mirrors the new word into the three controls. Setting a control to the value
					// it already shows fires none of its listeners. The word is then encoded into
					// the configuration.
					if (newValue != null) {
						short val = newValue.shortValue();
						LoRaWanConfirmMode confirmMode = LoRaWanConfirmMode.fromIntegerValue(LoRaWanParameters.LoRaWanConfirmMode.fromParameters(val).getIntegerValue());
						myUi.getCbConfirmMode().setValue(confirmMode);

						myUi.getCbDatarate().selectedProperty().set((val & getDatarateBit()) != 0);
						myUi.getCbAutomaticRTC().selectedProperty().set(!LoRaWanRTCSync.NO_RTC.equals(LoRaWanRTCSync.fromParameters(val)));

						String config = moduleLoRa.setLoraParameters(newValue);
						updateConfig(config);
					}
				}
			});

			/**
			 * TIMEZONE
			 */
			myUi.getTimeZone().getValueFactory().valueProperty().set(tzSrv.getNativeTimeZoneOffsetProperty().getValue());
			// Keeps the spinner and the service's native offset equal in both directions, so a
			// change on either side reaches the other.
			myUi.getTimeZone().getValueFactory().valueProperty().bindBidirectional(tzSrv.getNativeTimeZoneOffsetProperty());
			/**
			 * DELAYED JOIN INTERVAL
			 */
			myUi.getDelayedJoinInterval().setMax(DELAY_JOIN_MAX);
			myUi.getDelayedJoinInterval().setMin(DELAY_JOIN_MIN);

			// The two-way binding lets reparsed values reach the spinner, while spinner edits
			// reach the listener below and are encoded into the configuration.
			myUi.getDelayedJoinInterval().valueProperty().bindBidirectional(delayedJoinInterval);

			// Automatic setting Delayed Join Interval.
			myUi.getDelayedJoinInterval().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					String config = moduleLoRa.setDelayedJoinInterval(newValue);
					updateConfig(config);

				}
			});
			myUi.getDelayedJoinInterval().setPhysicalUnit((PhysicalQuantity) DurationUnit.SECONDS);
			// The checkboxes are first disabled according to the current proLicense value. They
			// are then bound to its negation, so later license changes enable or disable them.
			myUi.getCbAutomaticRTC().setDisable(!proLicense.get());
			myUi.getCbDatarate().setDisable(!proLicense.get());

			myUi.getCbAutomaticRTC().disableProperty().bind(proLicense.not());
			myUi.getCbDatarate().disableProperty().bind(proLicense.not());

		}
	}

	/**
	 * Sets bounds and range labels for the SF7 to SF12 editors and the rejoin editor, binds each
	 * editor to its property and encodes edits into the configuration. SF7–SF9 and SF10–SF12 each
	 * share one stored value. For example, editing sf8 to 45 calls setSF7SF9(45), and the reparse
	 * sets sf7 and sf9 to 45. Their listeners then encode 45 again, and a string equal to the
	 * current one fires nothing further.
	 */
	@Override
	public void setLoraTransmissionIntervalsUI(LoraTransmissionIntervals transmissionIUI) {
		if (transmissionIUI != null) {
			// Setting Transmission Intervals Constraints
			transmissionIUI.getQiSf7().setMin(TRANSMISSION_INTERVAL_MIN_7_9);
			transmissionIUI.getQiSf7().setMax(TRANSMISSION_INTERVAL_MAX);
			transmissionIUI.getQiSf8().setMin(TRANSMISSION_INTERVAL_MIN_7_9);
			transmissionIUI.getQiSf8().setMax(TRANSMISSION_INTERVAL_MAX);
			transmissionIUI.getQiSf9().setMin(TRANSMISSION_INTERVAL_MIN_7_9);
			transmissionIUI.getQiSf9().setMax(TRANSMISSION_INTERVAL_MAX);
			transmissionIUI.getQiSf10().setMin(TRANSMISSION_INTERVAL_MIN_10_12);
			transmissionIUI.getQiSf10().setMax(TRANSMISSION_INTERVAL_MAX);
			transmissionIUI.getQiSf11().setMin(TRANSMISSION_INTERVAL_MIN_10_12);
			transmissionIUI.getQiSf11().setMax(TRANSMISSION_INTERVAL_MAX);
			transmissionIUI.getQiSf12().setMin(TRANSMISSION_INTERVAL_MIN_10_12);
			transmissionIUI.getQiSf12().setMax(TRANSMISSION_INTERVAL_MAX);
			transmissionIUI.getRejoinInterval().setMin(MIN_REJOIN);
			transmissionIUI.getRejoinInterval().setMax(MAX_REJOIN);

			// The range labels show plain minute counts; for SF10–SF12 the text is "(60 - 44640)".
			transmissionIUI.setMinMaxSF79Interval(formatTxintervalMinMax(TRANSMISSION_INTERVAL_MIN_7_9, TRANSMISSION_INTERVAL_MAX, DurationUnit.MINUTES.getUnit()));
			transmissionIUI.setMinMaxSF1012Interval(formatTxintervalMinMax(TRANSMISSION_INTERVAL_MIN_10_12, TRANSMISSION_INTERVAL_MAX, DurationUnit.MINUTES.getUnit()));

			transmissionIUI.linkLongFrameSf(new Node[] { transmissionIUI.getQiSf7(), transmissionIUI.getQiSf8(), transmissionIUI.getQiSf9() });
			transmissionIUI.linkShortFrameSf(new Node[] { transmissionIUI.getQiSf10(), transmissionIUI.getQiSf11(), transmissionIUI.getQiSf12() });

			transmissionIUI.getQiSf7().valueProperty().bindBidirectional(sf7);
			transmissionIUI.getQiSf7().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					String config = moduleLoRa.setSF7SF9(newValue);
					updateConfig(config);
				}
			});

			transmissionIUI.getQiSf8().valueProperty().bindBidirectional(sf8);
			transmissionIUI.getQiSf8().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					String config = moduleLoRa.setSF7SF9(newValue);
					updateConfig(config);
				}
			});

			transmissionIUI.getQiSf9().valueProperty().bindBidirectional(sf9);
			transmissionIUI.getQiSf9().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					String config = moduleLoRa.setSF7SF9(newValue);
					updateConfig(config);
				}
			});

			transmissionIUI.getQiSf10().valueProperty().bindBidirectional(sf10);
			transmissionIUI.getQiSf10().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					String config = moduleLoRa.setSF10SF12(newValue);
					updateConfig(config);
				}
			});

			transmissionIUI.getQiSf11().valueProperty().bindBidirectional(sf11);
			transmissionIUI.getQiSf11().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					String config = moduleLoRa.setSF10SF12(newValue);
					updateConfig(config);
				}
			});

			transmissionIUI.getQiSf12().valueProperty().bindBidirectional(sf12);
			transmissionIUI.getQiSf12().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					String config = moduleLoRa.setSF10SF12(newValue);
					updateConfig(config);
				}
			});

			transmissionIUI.getRejoinInterval().valueProperty().bindBidirectional(joinInterval);
			transmissionIUI.getRejoinInterval().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					String config = moduleLoRa.setJoinInterval(newValue);
					updateConfig(config);
				}
			});

			transmissionIUI.getHasEmptyLongFrameDeffiniton().bind(datasetService.hasEmptyLongFrame());
			transmissionIUI.getHasEmptyShortFrameDeffiniton().bind(datasetService.hasEmptyShortFrame());

			// The SF editors are editable only while proLicense is true, now and after later
			// changes. The rejoin editor is always editable.
			transmissionIUI.getQiSf12().setEditable(proLicense.get());
			transmissionIUI.getQiSf11().setEditable(proLicense.get());
			transmissionIUI.getQiSf10().setEditable(proLicense.get());
			transmissionIUI.getQiSf9().setEditable(proLicense.get());
			transmissionIUI.getQiSf8().setEditable(proLicense.get());
			transmissionIUI.getQiSf7().setEditable(proLicense.get());

			transmissionIUI.getQiSf12().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf11().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf10().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf9().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf8().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf7().editableProperty().bind(proLicense);
			transmissionIUI.getRejoinInterval().setEditable(true);
			transmissionIUI.getQiSf12().setPhysicalUnit((PhysicalQuantity) DurationUnit.MINUTES);
			transmissionIUI.getQiSf11().setPhysicalUnit((PhysicalQuantity) DurationUnit.MINUTES);
			transmissionIUI.getQiSf10().setPhysicalUnit((PhysicalQuantity) DurationUnit.MINUTES);
			transmissionIUI.getQiSf9().setPhysicalUnit((PhysicalQuantity) DurationUnit.MINUTES);
			transmissionIUI.getQiSf8().setPhysicalUnit((PhysicalQuantity) DurationUnit.MINUTES);
			transmissionIUI.getQiSf7().setPhysicalUnit((PhysicalQuantity) DurationUnit.MINUTES);

			// The rejoin interval is shown in days, while the SF intervals use minutes.
			transmissionIUI.getRejoinInterval().setPhysicalUnit((PhysicalQuantity) DurationUnit.DAYS);
		}
	}

	/**
	 * Only min and max enter the text, and unit does not appear in the result. For 30 and 44640 it
	 * returns "(30 - 44640)".
	 */
	protected String formatTxintervalMinMax(Number min, Number max, String unit) {
		return String.format(TX_INT_MIN_MAX_FORMAT, min, max);
	}

	/**
	 * Decodes the current loraStatus word once into TX power, platform state, ack flag and
	 * datarate, and writes their translations into read-only fields. Nothing is bound, so the
	 * fields keep showing the status as it was when this method ran.
	 */
	@Override
	public void setLoraStatusUI(LoraStatus statusUI) {

		Status.TxPower txpower = Status.getTxPower(loraStatus.getValue().shortValue());
		Status.State platformState = Status.getPlatformState(loraStatus.getValue().shortValue());
		boolean isAcked = Status.isAcked(loraStatus.getValue().shortValue());
		Status.Datarate datarate = Status.getDatarate(loraStatus.getValue().shortValue());

		statusUI.getJoinStatus().setValue(translatorTaskLibrary.getString(platformState));
		statusUI.getLastDataRateStatus().setValue(translatorTaskLibrary.getString(datarate));

		// The ack text comes from the Status translator by key. The other three texts come from
		// the task library translator by enum value.
		Translator statusTranslator = translatorFactory.getTranslator(Status.class);
		if (isAcked) {
			statusUI.getUplinkStatus().setValue(statusTranslator.getString("key.lorawan.acked"));
		}else{
			statusUI.getUplinkStatus().setValue(statusTranslator.getString("key.lorawan.notacked"));
		}
		statusUI.getLastTxPowerStatus().setValue(translatorTaskLibrary.getString(txpower));

		statusUI.getJoinStatus().setEditable(false);
		statusUI.getLastDataRateStatus().setEditable(false);
		statusUI.getLastTxPowerStatus().setEditable(false);
		statusUI.getUplinkStatus().setEditable(false);
	}

	/**
	 * Each edit of the key text writes the key and bit 0 of setProcess into moduleLoRa, then
	 * publishes moduleLoRa.getConfiguration(). A key of exactly 32 characters is taken. If it
	 * matches oldApplicationKey and is not the literal compared first, bit 0 is cleared; otherwise
	 * bit 0 is set, so setProcess 6 becomes 7. Any other length restores oldApplicationKey in
	 * moduleLoRa and clears bit 0, so 7 becomes 6.
	 */
	@Override
	public void setLoraKeysUI(LoraKeys keysUI) {
		if (keysUI != null) {
			keysUI.getApplicationKey().textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					if (newValue != null && newValue.length() == 32) {
						moduleLoRa.setApplicationKey(newValue);
						if (!"00000000000000000000000000000000".equals(newValue) && oldApplicationKey.equals(newValue)) {
							LOG.debug("New application key same as old");
							int val = (int) setProcess.getValue();
							val = val & ~(1 << 0);
							moduleLoRa.setSetProcess(val);
							// CodecC here only formats the value for the hex log line.
							LOG.debug("Set process is {}", ByteUtils.toHexString(new CodecC().code((long) val, 2)));
							setProcess.setValue(val);

						} else {
							LOG.debug("New application key different from old");
							int val = (int) setProcess.getValue();
							val = val | (1 << 0);
							moduleLoRa.setSetProcess(val);
							LOG.debug("Set process is {}", ByteUtils.toHexString(new CodecC().code((long) val, 2)));

							setProcess.setValue(val);
						}
					} else {
						moduleLoRa.setApplicationKey(oldApplicationKey);
						int val = (int) setProcess.getValue();
						val = val & ~(1 << 0);
						moduleLoRa.setSetProcess(val);
						LOG.debug("Set process is {}", ByteUtils.toHexString(new CodecC().code((long) val, 2)));

						setProcess.setValue(val);
					}
					// The return values of the setters above are not used. The whole configuration
					// is read back from moduleLoRa after both changes.
					updateConfig(moduleLoRa.getConfiguration());
				}
			});
		}
	}

	/**
	 * Binds the Device and Join EUI editors to their properties and encodes edits. A Join EUI edit
	 * also sets or clears bit 1 of setProcess against oldLoraJoinEUI. The platform version is
	 * shown read-only, and only when hasPlatfomVersion() is true.
	 */
	@Override
	public void setLoraEuiUI(LoraEui euiUI) {
		if (euiUI != null) {
			LOG.info("Setting Lora Device EUI to " + qtLoraDeviceEui.getValue());
			euiUI.getLoraDevEUI().valueProperty().bindBidirectional(qtLoraDeviceEui);

			// Automatic setting Device EUI.
			euiUI.getLoraDevEUI().valueProperty().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					String config = moduleLoRa.setDeviceEUI(newValue);
					updateConfig(config);
				}
			});

			LOG.info("Setting Lora Join EUI to " + qtLoraJoinEui.getValue());
			euiUI.getLoraJoinEUI().valueProperty().bindBidirectional(qtLoraJoinEui);

			// Automatic setting Join EUI.
			euiUI.getLoraJoinEUI().valueProperty().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

					// bit = 1 = Join EUI
					int joineEUIBit = 1;
					// Both sides are compared in getEUIString form. A changed EUI sets bit 1 (4
					// becomes 6), and a return to the original clears it (6 becomes 4).
					if (!oldLoraJoinEUI.equals(moduleLoRa.getEUIString(newValue.longValue()))) {
						LOG.debug("New {} different from old {}", moduleLoRa.getEUIString(newValue.longValue()), oldLoraJoinEUI);
						int val = (int) setProcess.getValue();
						val = val | (1 << joineEUIBit);
						moduleLoRa.setSetProcess(val);
						LOG.debug("Set process is {}", ByteUtils.toHexString(new CodecC().code((long) val, 2)));
						setProcess.setValue(val);
					} else {
						LOG.debug("New {} same as old {}", moduleLoRa.getEUIString(newValue.longValue()), oldLoraJoinEUI);
						int val = (int) setProcess.getValue();
						val = val & ~(1 << joineEUIBit);
						moduleLoRa.setSetProcess(val);
						LOG.debug("Set process is {}", ByteUtils.toHexString(new CodecC().code((long) val, 2)));
						setProcess.setValue(val);
					}

					// The return value of setSetProcess above is discarded. The configuration
					// published is the one setJoinEUI returns after the flag change.
					String config = moduleLoRa.setJoinEUI(newValue);
					updateConfig(config);

				}
			});

			if (hasPlatfomVersion()) {
				euiUI.getLoraPlatformVersion().setVisible(true);
				euiUI.getLoraPlatformVersionLabel().setVisible(true);
				LOG.info("Setting Lora Platform version to " + stLoraPlatformVersion.getValue());
				euiUI.getLoraPlatformVersion().valueProperty().bindBidirectional(stLoraPlatformVersion);
				euiUI.getLoraPlatformVersion().setEditable(false);
			}

			// Device EUI editing depends on the prividexLicense property and Join EUI editing on
			// proLicense.
			euiUI.getLoraDevEUI().setEditable(prividexLicense.get());
			euiUI.getLoraJoinEUI().setEditable(proLicense.get());
			euiUI.getLoraDevEUI().editableProperty().bind(prividexLicense);
			euiUI.getLoraJoinEUI().editableProperty().bind(proLicense);

		}
	}

	@Override
	public String getName() {
		return LORA_CONFIGURATOR_TYPE;
	}

	@Override
	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		// Each call builds a new node factory.
		return new Sc5LoraParametersCfgNodeFactory(translatorFactory);
	}

	@Override
	public String getConfigurationString() {
		return null;
	}

	@Override
	public String getError() {

		return "OK";
	}

	@Override
	public String getFwVersion() {
		String val = moduleFwVersionString.get();

		// Null or empty values are shown as "-".
		if (val == null || val.length() <= 0) {
			return "-";
		}
		return val;
	}

	@Override
	public List<IoLine> getIoLines() {
		return ioLines;
	}

	/**
	 * Rereads the records first, so moduleLoRa, oldLoraJoinEUI and oldApplicationKey are set
	 * before the listeners that use them are attached. It then wires each section. Each call adds
	 * another set of listeners to the controls it is given.
	 */
	public void setConfigUi(LoraEui euiUI, LoraKeys keysUI, LoraParameters paramUI, LoraTransmissionIntervals transmissionIntUI, LoraStatus statusUI) {
		setLocalInitialValues();
		setLoraEuiUI(euiUI);
		setLoraKeysUI(keysUI);
		setLoraParametersUI(paramUI);
		setLoraTransmissionIntervalsUI(transmissionIntUI);
		setLoraStatusUI(statusUI);
	}

	/**
	 * Bit 6 of the loraParameters word, value 64 (0x40).
	 */
	public int getDatarateBit() {
		return 1 << (6);
	}
	/**
	 * Stores the upper-cased string in moduleConfigString, whose listener reparses it and
	 * refreshes every property. value must not be null.
	 */
	private void updateConfig(String value) {
		LOG.info("Set config to " + value.toUpperCase());
		moduleConfigString.setValue(value.toUpperCase());
	}

	/**
	 * For example, "DeviceSpecificValue19" followed by the slot suffix chosen in the constructor.
	 */
	public String getConfigurationKey() {
		return CONFIGURATION_KEY;
	}

	/**
	 * Starts false and, once setLoraParametersUI has run, is bound to the automatic RTC checkbox.
	 * getRtcSynchActiveProperty hands out this same instance, so callers see later changes.
	 */
	Property<Boolean> rtcSynchProperty = new SimpleBooleanProperty(false);

	@Override
	public Property<Boolean> getRtcSynchActiveProperty() {
		return rtcSynchProperty;
	}
}
