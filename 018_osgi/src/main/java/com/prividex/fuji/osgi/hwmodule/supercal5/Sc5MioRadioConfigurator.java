/*
 * Holds the editable settings of one radio slot as JavaFX properties: radio address, encryption
 * mode, key and activity calendar. The constructor fills them from the connection's records and
 * then hands each one to the connection's bindProperty with its record key. setConfigUi later ties
 * a view's properties to the same objects, so edits in the view and the records meet in these
 * properties. The identity getters return fixed placeholders.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.license.SonLicense;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configurator of the built-in Prividex radio (interface type MFD, records of sub unit 6): radio
 * address, encryption mode and key, and the radio activity calendar.
 */
public class Sc5MioRadioConfigurator implements Sc5SlotConfigurator<Sc5HwModule> {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5MioRadioConfigurator.class);

	/**
	 * Record keys used both to read each starting value and to bind each property.
	 */
	static final String RADIO_ADDRESS_KEY = "Address-6-0-0-0";
	static final String ENCRYPTION_MODE_KEY = "EncryptionEnabled-6-0-0-0";
	static final String AES_KEY_KEY = "SecurityKey-6-0-0-0";
	static final String RADIO_CALENDAR_KEY = "DataContainerForManufacturerProtocol-6-0-0-0";

	private Sc5HwModule myInput;
	private Supercal731DataConnection myConn;
	private SonLicense myLicense;
	/**
	 * One empty list shared by all instances, since this slot offers no I/O lines.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);

	/**
	 * Defaults of 0 and null remain when the connection has no record for a key.
	 */
	private IntegerProperty radioAddress = new SimpleIntegerProperty(0);
	private IntegerProperty encryptionMode = new SimpleIntegerProperty(0);
	private StringProperty aesKey = new SimpleStringProperty();
	private LongProperty radioActivityCalendar = new SimpleLongProperty(0);

	public Sc5MioRadioConfigurator(Sc5HwModule input, Supercal731DataConnection conn, SonLicense license) {
		this.myInput = input;
		this.myConn = conn;
		this.myLicense = license;
		setInitialValues();
		bindProperties();
	}

	@Override
	public String getName() {
		return "Radio";
	}

	@Override
	public String getConfigurationString() {
		return null;
	}

	@Override
	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		// Builds a new node factory on every call, sharing this configurator's connection and
		// license.
		return new Sc5StxRadioCfgNodeFactory(myConn, myLicense);
	}

	public String getId() {
		return "-";
	}

	public String getHwVersion() {
		return "-";
	}

	@Override
	public String getFwVersion() {
		return "-";
	}

	private void setInitialValues() {
		IMbusRecord rec = myConn.getRecord(RADIO_ADDRESS_KEY);
		if (rec != null) {
			radioAddress.set(rec.getValueAsInteger());
		}
		rec = myConn.getRecord(ENCRYPTION_MODE_KEY);
		if (rec != null) {
			encryptionMode.set(rec.getValueAsInteger());
		}
		rec = myConn.getRecord(AES_KEY_KEY);
		if (rec != null) {
			aesKey.set(rec.getValueAsString());
		}
		rec = myConn.getRecord(RADIO_CALENDAR_KEY);
		if (rec != null) {
			// The calendar is the only value read as a long.
			radioActivityCalendar.set(rec.getValueAsLong());
		}
	}

	private void bindProperties() {
		LOG.info("Bind properties");
		try {
			myConn.bindProperty(radioAddress, this, Arrays.asList(RADIO_ADDRESS_KEY));
			myConn.bindProperty(encryptionMode, this, Arrays.asList(ENCRYPTION_MODE_KEY));
			myConn.bindProperty(aesKey, this, Arrays.asList(AES_KEY_KEY));
			myConn.bindProperty(radioActivityCalendar, this, Arrays.asList(RADIO_CALENDAR_KEY));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the current values in the view and keeps view and records in step from then on.
	 */
	public void setConfigUi(Sc5StxRadioModuleCfgUI ui) {
		LOG.debug("Set ui to " + ui);
		// The view property is the one bound, so at binding it takes the configurator's current
		// value rather than overwriting it.
		ui.getRadioAddress().bindBidirectional(radioAddress);
		ui.getEncryptionMode().bindBidirectional(encryptionMode);
		ui.getAesKey().bindBidirectional(aesKey);
		ui.getRadioActivityCalendar().bindBidirectional(radioActivityCalendar);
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
