/*
 * Keeps the editable settings of the wireless radio slot as JavaFX properties: address, encryption
 * mode, key, transmission mode and interval. The constructor reads starting values from the
 * connection's records and then registers each property with the connection under its record key.
 * setConfigUi binds a view's properties to the same objects, so view and records share them. The
 * placeholder identity getters return a dash.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.license.SonLicense;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configurator of the built-in wireless M-Bus (OMS) radio (interface type WMBUS, records of sub
 * unit 7): radio address, encryption mode and key, transmission mode and interval.
 */
public class Sc5OmsRadioConfigurator implements Sc5SlotConfigurator<Sc5HwModule> {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5OmsRadioConfigurator.class);

	/**
	 * Each key serves both for the starting value and for the binding of its property.
	 */
	static final String RADIO_ADDRESS_KEY = "Address-7-0-0-0";
	static final String ENCRYPTION_MODE_KEY = "EncryptionEnabled-7-0-0-0";
	static final String AES_KEY_KEY = "SecurityKey-7-0-0-0";
	static final String TX_MODE_KEY = "RadioCommunicationMode-7-0-0-0";
	static final String TX_INTERVAL_KEY = "PeriodOfNominalDataTransmissions-7-0-0-0";

	private Sc5HwModule myInput;
	private Supercal731DataConnection myConn;
	private SonLicense myLicense;
	private FxUnitService unitService;
	/**
	 * One empty list shared by all instances, as this slot has no I/O lines.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);

	private IntegerProperty radioAddress = new SimpleIntegerProperty(0);
	private IntegerProperty encryptionMode = new SimpleIntegerProperty(0);
	private StringProperty aesKey = new SimpleStringProperty();
	private IntegerProperty txMode = new SimpleIntegerProperty(0);
	private IntegerProperty txInterval = new SimpleIntegerProperty(0);

	public Sc5OmsRadioConfigurator(Sc5HwModule input, Supercal731DataConnection conn, SonLicense license, FxUnitService unitService) {
		this.myInput = input;
		this.myConn = conn;
		this.myLicense = license;
		this.unitService = unitService;
		// Integer records share one helper; the key is a string record, so it is read separately
		// below.
		setInitialValue(radioAddress, RADIO_ADDRESS_KEY);
		setInitialValue(encryptionMode, ENCRYPTION_MODE_KEY);
		setInitialValue(txMode, TX_MODE_KEY);
		setInitialValue(txInterval, TX_INTERVAL_KEY);
		IMbusRecord rec = myConn.getRecord(AES_KEY_KEY);
		if (rec != null) {
			aesKey.set(rec.getValueAsString());
		}
		bindProperties();
	}

	@Override
	public String getName() {
		return "wM-Bus";
	}

	@Override
	public String getConfigurationString() {
		return null;
	}

	@Override
	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		// Each call returns a lambda that builds a fresh view from the configurator it is given,
		// together with this instance's connection and license.
		return configurator -> new Sc5OmsRadioModuleCfgUI(configurator, myConn, myLicense);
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

	/**
	 * Leaves the property at its default of 0 when the connection has no record for the key.
	 */
	private void setInitialValue(IntegerProperty prop, String key) {
		IMbusRecord rec = myConn.getRecord(key);
		if (rec != null) {
			prop.set(rec.getValueAsInteger());
		}
	}

	private void bindProperties() {
		LOG.info("Bind properties");
		try {
			myConn.bindProperty(radioAddress, this, Arrays.asList(RADIO_ADDRESS_KEY));
			myConn.bindProperty(encryptionMode, this, Arrays.asList(ENCRYPTION_MODE_KEY));
			myConn.bindProperty(aesKey, this, Arrays.asList(AES_KEY_KEY));
			myConn.bindProperty(txMode, this, Arrays.asList(TX_MODE_KEY));
			myConn.bindProperty(txInterval, this, Arrays.asList(TX_INTERVAL_KEY));
		} catch (IllegalAccessException e) {
			// Printing ends the binding sequence, so properties after the failing one stay unbound
			// while construction continues.
			e.printStackTrace();
		}
	}

	/**
	 * Shows the current values in the view and keeps view and records in step from then on.
	 */
	public void setConfigUi(Sc5OmsRadioModuleCfgUI ui) {
		LOG.debug("Set ui to {}", ui);
		// Binding the view property makes it take the configurator's value first, so an opened
		// view shows the values read from the records.
		ui.getRadioAddress().bindBidirectional(radioAddress);
		ui.getEncryptionMode().bindBidirectional(encryptionMode);
		ui.getAesKey().bindBidirectional(aesKey);
		ui.getTxMode().bindBidirectional(txMode);
		ui.getTxInterval().bindBidirectional(txInterval);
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
