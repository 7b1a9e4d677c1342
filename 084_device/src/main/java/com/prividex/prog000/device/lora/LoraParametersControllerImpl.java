/*
 * Connects the LoRa settings of a device form to a buffered M-Bus connection. The constructor runs
 * generalInit, setInitialValues and bindProperties in that order: it builds the license checks,
 * loads the values already in the buffer, binds the properties to their M-Bus keys and registers
 * the controller with the connection. The setters for the interval, EUI and key panels then
 * connect each UI field to its property in both directions. A user edit is written back as a
 * single-record write, and the license bindings decide which fields can be edited.
 */
package com.prividex.prog000.device.lora;

import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.QuantifiedLongProperty;
import com.prividex.fxcomponents.QuantifiedNumberField;
import com.prividex.fxcomponents.QuantifiedProperty;
import com.prividex.fxcomponents.lora.LoraParametersUIController;
import com.prividex.fxcomponents.lora.eui.LoraEui;
import com.prividex.fxcomponents.lora.parameters.LoraParameters;
import com.prividex.fxcomponents.lora.parameters.keys.LoraKeys;
import com.prividex.fxcomponents.lora.status.LoraStatus;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraTransmissionIntervals;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.superprog.license.SuperProgLicense;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the base controller that links the LoRa UI components to the buffered M-Bus connection.
 * Subclasses may override the M-Bus key of each value (the defaults come from LoraParametersUIController). For the keys checked in bindProperties, a null
 * key means the value is left out.
 */
public abstract class LoraParametersControllerImpl<P extends LoraParameters, T extends LoraTransmissionIntervals, K extends LoraKeys, E extends LoraEui, S extends LoraStatus>
		implements LoraParametersUIController<P, T, K, E, S> {

	/**
	 * Used only to record each value that is pushed into the UI and each application or network
	 * key write.
	 */
	private final static Logger LOG = LoggerFactory.getLogger(LoraParametersControllerImpl.class);

	protected TranslatorFactoryService translatorFactory;
	/**
	 * Shared by every step: initial reads, property binding, listener registration, and all resets
	 * and writes.
	 */
	protected BufferedMBusDataConnection myConn;
	protected SuperProgLicense myLicense;
	protected DatasetService<?> datasetService;
	protected FxUnitService unitService;

	// license properties
	protected BooleanBinding prividexLicense, proLicense;

	// Strings
	protected StringProperty stLoraPlatformVersion = new SimpleStringProperty();

	// Quantities
	protected LongProperty qtLoraDeviceEui = new SimpleLongProperty();
	/**
	 * Holds the join EUI as a plain long with no physical unit, so bindPhysicalUnit is not applied
	 * to it, unlike the quantified interval properties.
	 */
	protected LongProperty qtLoraJoinEui = new SimpleLongProperty();
	/**
	 * The rejoin interval; its UI counterpart is the transmission panel's rejoin field.
	 */
	protected QuantifiedIntegerProperty joinInterval = new QuantifiedIntegerProperty(0);
	/**
	 * sf7 to sf12 each hold the transmission interval for one spreading factor, and each is wired
	 * to the field of the same name in the transmission panel.
	 */
	protected QuantifiedIntegerProperty sf7 = new QuantifiedIntegerProperty(0);
	protected QuantifiedIntegerProperty sf8 = new QuantifiedIntegerProperty(0);
	protected QuantifiedIntegerProperty sf9 = new QuantifiedIntegerProperty(0);
	protected QuantifiedIntegerProperty sf10 = new QuantifiedIntegerProperty(0);
	protected QuantifiedIntegerProperty sf11 = new QuantifiedIntegerProperty(0);
	protected QuantifiedIntegerProperty sf12 = new QuantifiedIntegerProperty(0);
	/**
	 * Loaded and bound to the connection like the others, but it is not attached to any UI field
	 * in this class.
	 */
	protected QuantifiedIntegerProperty loraParameters = new QuantifiedIntegerProperty(0);
	/**
	 * A long property, although setInitialValues fills it from the record's integer value.
	 */
	protected QuantifiedLongProperty loraStatus = new QuantifiedLongProperty(0L);

	/**
	 * Each annotation gives the default text for the translation key declared below it.
	 */
	@TranslationKey("Joined")
	protected final static String KEY_JOINED = "key.joined";
	@TranslationKey("Not Joined")
	protected final static String KEY_NOT_JOINED = "key.not_joined";
	@TranslationKey("Acked")
	protected final static String KEY_ACKED = "key.acked";
	@TranslationKey("Not Acked")
	protected final static String KEY_NOT_ACKED = "key.not_acked";

	protected Translator translator;

	/**
	 * The three init calls run inside the base constructor, so subclass overrides of the key
	 * getters run before the subclass's own fields are initialised; those getters must not depend
	 * on subclass instance state.
	 */
	public LoraParametersControllerImpl(BufferedMBusDataConnection myConn, SuperProgLicense myLicense,
			FxUnitService unitSrv, TranslatorFactoryService translatorFactoryService, DatasetService<?> datasetService) {
		this.myConn = myConn;
		this.myLicense = myLicense;
		this.unitService = unitSrv;
		this.translatorFactory = translatorFactoryService;
		this.datasetService = datasetService;
		generalInit();
		setInitialValues();
		bindProperties();
	}

	/**
	 * Function called at first to do some general initialization
	 */
	protected void generalInit() {
		// PRIVIDEX edition with a VALID status. In this class it gates editing of the device EUI.
		prividexLicense = Bindings.createBooleanBinding(
				() -> SonEdition.PRIVIDEX.equals(myLicense.getEdition())
						&& myLicense.getStatus() == SonLicenseStatus.VALID);
		// PROFESSIONAL or PRIVIDEX edition with a VALID status, so every prividexLicense case is also
		// a proLicense case. It gates the transmission intervals, the rejoin interval and the join
		// EUI.
		proLicense = Bindings.createBooleanBinding(() -> (SonEdition.PROFESSIONAL.equals(myLicense.getEdition())
				|| SonEdition.PRIVIDEX.equals(myLicense.getEdition())) && myLicense.getStatus() == SonLicenseStatus.VALID);
	}

	/**
	 * Fills the properties with values from the buffer in memory
	 */
	protected void setInitialValues() {
		// A key with no record in the buffer leaves the property at its initial 0. Unlike
		// bindProperties, this method does not check the keys for null before the lookup.
		IMbusRecord record = myConn.getRecord(getSF7MbusKey());
		if (record != null)
			sf7.set(record.getValueAsInteger());

		record = myConn.getRecord(getSF8MbusKey());
		if (record != null)
			sf8.set(record.getValueAsInteger());

		record = myConn.getRecord(getSF9MbusKey());
		if (record != null)
			sf9.set(record.getValueAsInteger());

		record = myConn.getRecord(getSF10MbusKey());
		if (record != null)
			sf10.set(record.getValueAsInteger());

		record = myConn.getRecord(getSF11MbusKey());
		if (record != null)
			sf11.set(record.getValueAsInteger());

		record = myConn.getRecord(getSF12MbusKey());
		if (record != null)
			sf12.set(record.getValueAsInteger());

		record = myConn.getRecord(getJoinIntervalMbusKey());
		if (record != null)
			joinInterval.set(record.getValueAsInteger());

		record = myConn.getRecord(getLoraParametersMbusKey());
		if (record != null)
			loraParameters.set(record.getValueAsInteger());

		record = myConn.getRecord(getLoraStatusMbusKey());
		// The integer value is widened into the long property; for example, a record value of 3
		// becomes 3L.
		if (record != null)
			loraStatus.set(record.getValueAsInteger().intValue());
	}

	/**
	 * Bind the internal properties with the internal mbusDataBuffer
	 */
	protected void bindProperties() {
		// All the bindings share one try block, so an IllegalAccessException stops the bindings
		// after the one that failed, while the earlier ones stay in place.
		try {
			// Each getter is checked for null first, so a subclass can drop a value by returning
			// null for its key.
			if (getLoraDevEUIMbusKey() != null)
				myConn.bindProperty(this.qtLoraDeviceEui, this, Arrays.asList(getLoraDevEUIMbusKey()));

			if (getLoraPlatformVersionMbusKey() != null)
				myConn.bindProperty(this.stLoraPlatformVersion, this, Arrays.asList(getLoraPlatformVersionMbusKey()));

			if (getLoraJoinEUIMbusKey() != null)
				myConn.bindProperty(this.qtLoraJoinEui, this, Arrays.asList(getLoraJoinEUIMbusKey()));

			if (getLoraParametersMbusKey() != null)
				myConn.bindProperty(this.loraParameters, this, Arrays.asList(getLoraParametersMbusKey()));

			if (getLoraStatusMbusKey() != null)
				myConn.bindProperty(this.loraStatus, this, Arrays.asList(getLoraStatusMbusKey()));

			if (getJoinIntervalMbusKey() != null)
				myConn.bindProperty(this.joinInterval, this, Arrays.asList(getJoinIntervalMbusKey()));

			if (getSF7MbusKey() != null)
				myConn.bindProperty(this.sf7, this, Arrays.asList(getSF7MbusKey()));

			if (getSF8MbusKey() != null)
				myConn.bindProperty(this.sf8, this, Arrays.asList(getSF8MbusKey()));

			if (getSF9MbusKey() != null)
				myConn.bindProperty(this.sf9, this, Arrays.asList(getSF9MbusKey()));

			if (getSF10MbusKey() != null)
				myConn.bindProperty(this.sf10, this, Arrays.asList(getSF10MbusKey()));

			if (getSF11MbusKey() != null)
				myConn.bindProperty(this.sf11, this, Arrays.asList(getSF11MbusKey()));

			if (getSF12MbusKey() != null)
				myConn.bindProperty(this.sf12, this, Arrays.asList(getSF12MbusKey()));

		} catch (IllegalAccessException e) {
			// The exception is only printed; execution continues to register, so the controller is
			// registered even if some bindings failed.
			e.printStackTrace();
		}
		// Registering this controller as listener
		myConn.register(this);
	}

	/**
	 * Updates the connection record with a binding
	 * 
	 * @param connRecord
	 * @param val
	 */
	public void updateConnRecord(IMbusRecord connRecord, Object val) {
		// A null connection record, such as one returned for a key the connection does not hold,
		// makes the update a no-op.
		if (connRecord != null) {
			// The buffered value is reset before the new single-record write for the same key is
			// sent.
			myConn.resetValue(connRecord.getKey());
			myConn.writeRecords(Arrays.asList(new MbusRecord(connRecord.getKey(), val)));
		}
	}

	/**
	 * Turns a value into display text. For null it returns a fixed placeholder, and for any other
	 * type except translatable enums it returns toString().
	 */
	public String getUiString(Object record) {
		if (record == null) {
			return "<null value>";
		}
		String ret = record.toString();
		// For a translatable enum, the lookup key is the enum's canonical class name, a dot, and
		// the constant's toString(). For example, constant SLOW of enum a.b.Speed looks up
		// "a.b.Speed.SLOW".
		if (ITranslateableEnum.class.isAssignableFrom(record.getClass())) {

			Translator t = translatorFactory.getTranslator(record.getClass());
			ret = t.getString(record.getClass().getCanonicalName() + "." + record.toString());
		}
		return ret;
	}

	/**
	 * A null panel is ignored. For each interval and for the rejoin interval, the same four steps
	 * run: seed the field, read back, bind, and listen.
	 */
	@Override
	public void setLoraTransmissionIntervalsUI(LoraTransmissionIntervals transmissionIUI) {
		if (transmissionIUI != null) {
			// bindings for the transmission intervals
			transmissionIUI.getQiSf7().setValue(sf7.getValue());
			// Reading the value back from the field lets the property take whatever value the
			// field actually holds after seeding. The two then agree before the bidirectional
			// binding is made.
			sf7.setValue(transmissionIUI.getQiSf7().getValue());
			LOG.info("Setting SF7 to " + sf7.getValue());
			// The binding is made after both sides already agree, so creating it does not change
			// either value.
			transmissionIUI.getQiSf7().valueProperty().bindBidirectional(sf7);
			// The listener is added last, so the seeding and binding above do not cause a write to
			// the connection. Only later changes trigger a reset-and-write of the SF7 record.
			transmissionIUI.getQiSf7().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					IMbusRecord connRecord = myConn.getConnectionRecord(getSF7MbusKey());
					updateConnRecord(connRecord, newValue);
				}
			});

			LOG.info("Setting SF8 to " + sf8.getValue());

			// The same seed, read-back, bind and listen sequence as for SF7, this time using the
			// SF8 key.
			transmissionIUI.getQiSf8().setValue(sf8.getValue());
			sf8.setValue(transmissionIUI.getQiSf8().getValue());
			transmissionIUI.getQiSf8().valueProperty().bindBidirectional(sf8);
			transmissionIUI.getQiSf8().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					IMbusRecord connRecord = myConn.getConnectionRecord(getSF8MbusKey());
					updateConnRecord(connRecord, newValue);
				}
			});

			LOG.info("Setting SF9 to " + sf9.getValue());
			// The same sequence for SF9.
			transmissionIUI.getQiSf9().setValue(sf9.getValue());
			sf9.setValue(transmissionIUI.getQiSf9().getValue());
			transmissionIUI.getQiSf9().valueProperty().bindBidirectional(sf9);
			transmissionIUI.getQiSf9().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					IMbusRecord connRecord = myConn.getConnectionRecord(getSF9MbusKey());
					updateConnRecord(connRecord, newValue);
				}
			});

			LOG.info("Setting SF10 to " + sf10.getValue());
			// The same sequence for SF10.
			transmissionIUI.getQiSf10().setValue(sf10.getValue());
			sf10.setValue(transmissionIUI.getQiSf10().getValue());
			transmissionIUI.getQiSf10().valueProperty().bindBidirectional(sf10);
			transmissionIUI.getQiSf10().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					IMbusRecord connRecord = myConn.getConnectionRecord(getSF10MbusKey());
					updateConnRecord(connRecord, newValue);
				}
			});

			LOG.info("Setting SF11 to " + sf11.getValue());
			// The same sequence for SF11.
			transmissionIUI.getQiSf11().setValue(sf11.getValue());
			sf11.setValue(transmissionIUI.getQiSf11().getValue());
			transmissionIUI.getQiSf11().valueProperty().bindBidirectional(sf11);
			transmissionIUI.getQiSf11().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					IMbusRecord connRecord = myConn.getConnectionRecord(getSF11MbusKey());
					updateConnRecord(connRecord, newValue);
				}
			});

			LOG.info("Setting SF12 to " + sf12.getValue());
			// The same sequence for SF12.
			transmissionIUI.getQiSf12().setValue(sf12.getValue());
			sf12.setValue(transmissionIUI.getQiSf12().getValue());
			transmissionIUI.getQiSf12().valueProperty().bindBidirectional(sf12);
			transmissionIUI.getQiSf12().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					IMbusRecord connRecord = myConn.getConnectionRecord(getSF12MbusKey());
					updateConnRecord(connRecord, newValue);
				}
			});

			LOG.info("Setting RI to " + joinInterval.getValue());
			// The rejoin field follows the same sequence, with writes going to the join-interval
			// key.
			transmissionIUI.getRejoinInterval().setValue(joinInterval.getValue());
			joinInterval.setValue(transmissionIUI.getRejoinInterval().getValue());
			transmissionIUI.getRejoinInterval().valueProperty().bindBidirectional(joinInterval);
			transmissionIUI.getRejoinInterval().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					IMbusRecord connRecord = myConn.getConnectionRecord(getJoinIntervalMbusKey());
					updateConnRecord(connRecord, newValue);
				}
			});

			// The empty-frame texts are copied once. The two availability flags are bound, so they
			// follow the dataset service as it changes.
			transmissionIUI.setEmptyLongFrameText(datasetService.getEmptyLongFrameText());
			transmissionIUI.setEmptyShortFrameText(datasetService.getEmptyShortFrameText());
			transmissionIUI.getHasEmptyLongFrameDeffiniton().bind(datasetService.hasEmptyLongFrame());
			transmissionIUI.getHasEmptyShortFrameDeffiniton().bind(datasetService.hasEmptyShortFrame());
			// editability and licensing
			// right now the intervals are PRO editable
			transmissionIUI.getQiSf12().setEditable(proLicense.get());
			transmissionIUI.getQiSf11().setEditable(proLicense.get());
			transmissionIUI.getQiSf10().setEditable(proLicense.get());
			transmissionIUI.getQiSf9().setEditable(proLicense.get());
			transmissionIUI.getQiSf8().setEditable(proLicense.get());
			transmissionIUI.getQiSf7().setEditable(proLicense.get());
			transmissionIUI.getRejoinInterval().setEditable(proLicense.get());

			// Binding after setEditable keeps each interval field's editability tied to proLicense
			// from now on.
			transmissionIUI.getQiSf12().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf11().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf10().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf9().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf8().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf7().editableProperty().bind(proLicense);
			transmissionIUI.getRejoinInterval().editableProperty().bind(proLicense);
			// binding the physical units
			bindPhysicalUnit(transmissionIUI.getQiSf12(), sf12);
			// Run for every field of this panel, so each field's unit follows its property.
			bindPhysicalUnit(transmissionIUI.getQiSf11(), sf11);
			bindPhysicalUnit(transmissionIUI.getQiSf10(), sf10);
			bindPhysicalUnit(transmissionIUI.getQiSf9(), sf9);
			bindPhysicalUnit(transmissionIUI.getQiSf8(), sf8);
			bindPhysicalUnit(transmissionIUI.getQiSf7(), sf7);
			bindPhysicalUnit(transmissionIUI.getRejoinInterval(), joinInterval);
		}
	}

	/**
	 * Binds physical units for entry fields and properties based on the property
	 * internal physical unit
	 * 
	 * @param field
	 * @param prop
	 */
	private void bindPhysicalUnit(QuantifiedNumberField field, QuantifiedProperty<?> prop) {
		// The field needs the unit service before it is given a unit.
		field.setUnitService(unitService);
		// Copying the current unit first gives the field a unit right away. The binding on the
		// next line keeps it in step afterwards.
		field.setPhysicalUnit(prop.getPhysicalUnit());
		field.getPhysicalUnitProperty().bind(prop.getPhysicalUnitProperty());
	}

	/**
	 * A null panel is ignored. The EUI fields are not seeded first: bindBidirectional itself
	 * copies the property's value into the field.
	 */
	@Override
	public void setLoraEuiUI(LoraEui euiUI) {
		if (euiUI != null) {
			LOG.info("Setting Lora Device EUI to " + qtLoraDeviceEui.getValue());
			euiUI.getLoraDevEUI().valueProperty().bindBidirectional(qtLoraDeviceEui);
			// The listener is on the field's value property, so it fires for any change to that
			// value, including one that arrives through the binding from qtLoraDeviceEui. Each
			// firing resets and writes the device EUI record.
			euiUI.getLoraDevEUI().valueProperty().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					IMbusRecord connRecord = myConn.getConnectionRecord(getLoraDevEUIMbusKey());
					updateConnRecord(connRecord, newValue);
				}
			});

			LOG.info("Setting Lora Join EUI to " + qtLoraJoinEui.getValue());
			// The join EUI is wired the same way as the device EUI, using its own key.
			euiUI.getLoraJoinEUI().valueProperty().bindBidirectional(qtLoraJoinEui);
			euiUI.getLoraJoinEUI().valueProperty().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					IMbusRecord connRecord = myConn.getConnectionRecord(getLoraJoinEUIMbusKey());
					updateConnRecord(connRecord, newValue);
				}
			});

			// The version widgets are only made visible and wired when hasPlatfomVersion() returns
			// true.
			if (hasPlatfomVersion()) {
				euiUI.getLoraPlatformVersion().setVisible(true);
				euiUI.getLoraPlatformVersionLabel().setVisible(true);
				LOG.info("Setting Lora Platform version to " + stLoraPlatformVersion.getValue());
				euiUI.getLoraPlatformVersion().valueProperty().bindBidirectional(stLoraPlatformVersion);
				euiUI.getLoraPlatformVersion().valueProperty().addListener(new ChangeListener<String>() {
					@Override
					public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
						IMbusRecord connRecord = myConn.getConnectionRecord(getLoraPlatformVersionMbusKey());
						updateConnRecord(connRecord, newValue);
					}
				});
				// The field cannot be edited by the user. The listener above still writes any
				// change that reaches the field's value.
				euiUI.getLoraPlatformVersion().setEditable(false);
			}

			// editability and licensing
			// the device EUI is PRIVIDEX editable, the join EUI is PRO editable
			euiUI.getLoraDevEUI().setEditable(prividexLicense.get());
			// Editing the join EUI needs only the PRO check, while editing the device EUI needs
			// the stricter PRIVIDEX check.
			euiUI.getLoraJoinEUI().setEditable(proLicense.get());

			// Binding keeps both EUI fields' editability tied to their license checks.
			euiUI.getLoraDevEUI().editableProperty().bind(prividexLicense);
			euiUI.getLoraJoinEUI().editableProperty().bind(proLicense);

		}

	}

	/**
	 * A null panel is ignored. The keys are not read from the buffer or bound. Each key field only
	 * writes to the connection as its text changes.
	 */
	public void setLoraKeysUI(final LoraKeys keysUI) {
		if (keysUI != null) {
			keysUI.getApplicationKey().textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					// only a complete key of 32 characters is written
					if (newValue.trim().length() == 32) {
						// The write runs only when the trimmed text has exactly 32 characters. For
						// example, " ab…(32 chars) " is trimmed, then written.
						List<IMbusRecord> list = new ArrayList<>();
						LOG.debug(getApplicationKeyMbusKey() + " new value set");
						// The record is built from a new MbusKey wrapping the getter's value; the
						// trimmed text is what gets written.
						list.add(new MbusRecord(new MbusKey(getApplicationKeyMbusKey()), newValue.trim()));
						myConn.writeRecords(list);
					} else {
						// Any other length, such as 31 characters while the user is still typing,
						// resets the buffered value for the application key instead of writing it.
						myConn.resetValue(new MbusKey(getApplicationKeyMbusKey()));
					}
				}
			});

			keysUI.getNetworkKey().textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					// only a complete key of 32 characters is written
					if (newValue.trim().length() == 32) {
						List<IMbusRecord> list = new ArrayList<>();
						LOG.debug(getNetworkKeyMbusKey() + " new value set");
						// The network key follows the same 32-character rule and write path as the
						// application key.
						list.add(new MbusRecord(new MbusKey(getNetworkKeyMbusKey()), newValue.trim()));
						myConn.writeRecords(list);
					} else {
						// Any text that is not a complete network key resets that key's buffered
						// value.
						myConn.resetValue(new MbusKey(getNetworkKeyMbusKey()));
					}
				}
			});

		}

	}



}
