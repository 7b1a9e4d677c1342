/*
 * Holds the M-Bus settings of the module in one slot as JavaFX properties and keeps them in step
 * with device records and with the configuration UI. The constructor picks record keys for this
 * slot and the other slot, loads starting values from the data connection, registers change
 * listeners, then binds each property to its record. Whenever copySettings is true, this slot's
 * primary address, secondary address and baud rate are copied into the other slot's properties.
 * setConfigUi pushes current values into the UI once and then writes every UI edit back into the
 * properties.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.mbus;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.supercal5.Supercal5Slot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5MbusModuleConfigurator implements Sc5SlotConfigurator<Sc5HwModule> {

	public static final String MBUS_CONFIGURATOR_TYPE = "M-Bus";

	/**
	 * Record keys for this slot's values and for the module in the other slot; the constructor
	 * fills them per slot, so each instance reads only the keys of its own slot pair.
	 */
	private final String SECONDARY_ADDRESS_KEY;
	private final String PRIMARY_ADDRESS_KEY;
	private final String BAUD_RATE_KEY;
	private final String OTHER_CARD_TYPE_KEY;
	private final String OTHER_CARD_ERROR_KEY;
	private final String OTHER_SECONDARY_ADDRESS_KEY;
	private final String OTHER_PRIMARY_ADDRESS_KEY;
	private final String OTHER_BAUD_RATE_KEY;
	private final String FW_VERSION_KEY;

	private final String MODULE_FW_REC_NAME = "OtherSoftwareVersion";
	/**
	 * True when the other slot's error value is 1 or its type is anything but 2739; driven by the
	 * binding in bindProperties.
	 */
	private BooleanProperty copySettings = new SimpleBooleanProperty(false);
	protected final static Logger LOG = LoggerFactory.getLogger(Sc5MbusModuleConfigurator.class);
	private Sc5HwModule myInput;
	private Supercal731DataConnection myConn;
	/**
	 * Static and empty, so every instance returns the same empty list from getIoLines.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);
	private QuantifiedIntegerProperty primaryAddress = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty secondaryAddress = new QuantifiedIntegerProperty(0);
	private IntegerProperty baudRate = new SimpleIntegerProperty(0);
	private IntegerProperty otherType = new SimpleIntegerProperty(0);
	private IntegerProperty otherError = new SimpleIntegerProperty(0);
	private QuantifiedIntegerProperty otherPrimaryAddress = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty otherSecondaryAddress = new QuantifiedIntegerProperty(0);

	private IntegerProperty otherBaudRate = new SimpleIntegerProperty(0);
	private StringProperty moduleFwVersionString = new SimpleStringProperty();

	public Sc5MbusModuleConfigurator(Sc5HwModule input, Supercal731DataConnection conn) {
		this.myInput = input;
		this.myConn = conn;
		// SLOT1 reads its own values from the -3- keys and the other slot from the -5- keys; any
		// other slot gets the reverse, so configurators on the two slots see mirrored key sets.
		if (Supercal5Slot.SLOT1.equals(input.getSlot())) {
			SECONDARY_ADDRESS_KEY = "IdentificationNumber-3-59-0-0";
			PRIMARY_ADDRESS_KEY = "Address-3-0-0-0";
			BAUD_RATE_KEY = "BaudRate-3-0-0-0";
			FW_VERSION_KEY = "OtherSoftwareVersion-3-0-0-0";
			OTHER_CARD_TYPE_KEY = "InterfaceType-5-0-0-0";
			OTHER_CARD_ERROR_KEY = "DeviceSpecificValue17-3-0-0-0";
			OTHER_SECONDARY_ADDRESS_KEY = "IdentificationNumber-5-59-0-0";
			OTHER_PRIMARY_ADDRESS_KEY = "Address-5-0-0-0";
			OTHER_BAUD_RATE_KEY = "BaudRate-5-0-0-0";
		} else {
			SECONDARY_ADDRESS_KEY = "IdentificationNumber-5-59-0-0";
			PRIMARY_ADDRESS_KEY = "Address-5-0-0-0";
			BAUD_RATE_KEY = "BaudRate-5-0-0-0";
			FW_VERSION_KEY = "OtherSoftwareVersion-5-0-0-0";
			OTHER_CARD_TYPE_KEY = "InterfaceType-3-0-0-0";
			OTHER_CARD_ERROR_KEY = "DeviceSpecificValue17-5-0-0-0";
			OTHER_SECONDARY_ADDRESS_KEY = "IdentificationNumber-3-59-0-0";
			OTHER_PRIMARY_ADDRESS_KEY = "Address-3-0-0-0";
			OTHER_BAUD_RATE_KEY = "BaudRate-3-0-0-0";
		}
		// Initial values and listeners come first, so the copySettings listener is already
		// registered when bindProperties binds that flag, and a change to true at bind time still
		// triggers a copy.
		setInitialValues();
		bindProperties();
	}

	@Override
	public String getName() {
		return "M-Bus";
	}

	@Override
	public String getConfigurationString() {
		return null;
	}

	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		return new Sc5MbusModuleCfgNodeFactory();
	}

	public String getId() {
		return "-";
	}

	public String getHwVersion() {
		return "-";
	}

	@Override
	public String getFwVersion() {
		String val = moduleFwVersionString.get();
		// A null or empty record value is shown as "-".
		return (val != null && val.length() > 0) ? val : "-";
	}

	private void bindProperties() {
		LOG.info("Bind properties");
		// If any bindProperty call throws, the binds after it are skipped; copySettings below is
		// still bound either way.
		try {
			myConn.bindProperty(primaryAddress, this, Arrays.asList(PRIMARY_ADDRESS_KEY));
			myConn.bindProperty(secondaryAddress, this, Arrays.asList(SECONDARY_ADDRESS_KEY));
			myConn.bindProperty(baudRate, this, Arrays.asList(BAUD_RATE_KEY));
			myConn.bindProperty(otherType, this, Arrays.asList(OTHER_CARD_TYPE_KEY));
			myConn.bindProperty(otherError, this, Arrays.asList(OTHER_CARD_ERROR_KEY));
			myConn.bindProperty(otherPrimaryAddress, this, Arrays.asList(OTHER_PRIMARY_ADDRESS_KEY));
			myConn.bindProperty(otherSecondaryAddress, this, Arrays.asList(OTHER_SECONDARY_ADDRESS_KEY));
			myConn.bindProperty(otherBaudRate, this, Arrays.asList(OTHER_BAUD_RATE_KEY));
			myConn.bindProperty(moduleFwVersionString, this, Arrays.asList(FW_VERSION_KEY));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Example: other type 2739 with error 0 gives false, so nothing is copied; error 1 or any
		// other type value gives true.
		copySettings.bind(otherError.isEqualTo(1).or(otherType.isNotEqualTo(2739)));
	}

	private void setInitialValues() {
		LOG.info("Set initial values");
		setInitialValue(this.primaryAddress, PRIMARY_ADDRESS_KEY);
		setInitialValue(this.secondaryAddress, SECONDARY_ADDRESS_KEY);
		setInitialValue(this.baudRate, BAUD_RATE_KEY);
		setInitialValue(this.moduleFwVersionString, FW_VERSION_KEY);

		setInitialValue(this.otherType, OTHER_CARD_TYPE_KEY);
		setInitialValue(this.otherError, OTHER_CARD_ERROR_KEY);
		setInitialValue(this.otherPrimaryAddress, OTHER_PRIMARY_ADDRESS_KEY);
		setInitialValue(this.otherSecondaryAddress, OTHER_SECONDARY_ADDRESS_KEY);
		setInitialValue(this.otherBaudRate, OTHER_BAUD_RATE_KEY);

		// Copies once when the flag turns true; a change to false does nothing.
		copySettings.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					LOG.debug("Copy mbus settings");
					copySettings();
				}
			}
		});
		// Any edit of this slot's addresses or baud rate re-runs copySettings, which copies only
		// while the flag is true.
		ChangeListener<Number> listener = new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				copySettings();
			}
		};
		primaryAddress.addListener(listener);
		secondaryAddress.addListener(listener);
		baudRate.addListener(listener);
	}

	/**
	 * A missing record leaves the property at its current value, which is 0 for the integer
	 * properties declared above.
	 */
	private void setInitialValue(IntegerProperty prop, String key){
		IMbusRecord priAddressRec = myConn.getRecord(key);
		if (priAddressRec != null) {
			LOG.info("Set initial value to " + priAddressRec.getValueAsInteger());
			prop.set(priAddressRec.getValueAsInteger());
		}
	}

	/**
	 * Same as the integer overload but reads the record as a string; with no record the property
	 * stays null.
	 */
	private void setInitialValue(StringProperty prop, String key){
		IMbusRecord priAddressRec = myConn.getRecord(key);
		if (priAddressRec != null) {
			LOG.info("Set initial value to " + priAddressRec.getValueAsString());
			prop.set(priAddressRec.getValueAsString());
		}
	}
	/**
	 * Copies all three values together, so after each call while the flag holds the other slot's
	 * properties match this slot's.
	 */
	protected void copySettings() {
		if (copySettings.get()) {
			LOG.debug("Copy mbus settings");
			otherPrimaryAddress.set(primaryAddress.get());
			otherSecondaryAddress.set(secondaryAddress.get());
			otherBaudRate.set(baudRate.get());
		} else {
			LOG.debug("No need to copy mbus settings");
		}
	}

	/**
	 * Each UI control is first set from the current property, then given a listener that writes
	 * later edits back; no listener on the properties themselves is added here.
	 */
	public void setConfigUi(Sc5StxMbusModuleCfgUI ui) {
		LOG.info("Set ui to " + ui);
		LOG.info("Set UI primary address to " + primaryAddress.getValue());
		ui.getPrimaryAddress().setValue(primaryAddress.getValue());
		ui.getPrimaryAddress().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				LOG.info(PRIMARY_ADDRESS_KEY + " new value is " + newValue);
				primaryAddress.set((int) newValue);
			}
		});

		ui.getSecondaryAddress().setValue(secondaryAddress.getValue());
		ui.getSecondaryAddress().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				LOG.info(SECONDARY_ADDRESS_KEY + " new value is " + newValue);
				secondaryAddress.set((int) newValue);
			}
		});
		ui.getBaudRate().setValue(baudRate.getValue());
		ui.getBaudRate().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				LOG.info(BAUD_RATE_KEY + " new value is " + newValue);
				baudRate.set((int) newValue);
			}
		});
	}
	@Override
	public List<IoLine> getIoLines() {
		return ioLines;
	}

	@Override
	public String getError() {
		return null;
	}

}
