/*
 * Serves as the mainboard slot configurator. The constructor first copies the firmware and
 * hardware version strings, six operating-time counters and a parameter-activation value from
 * records the connection already holds. It then binds the two version properties to their record
 * keys and registers this object with the connection; the counter fields name their record keys
 * through @BoundMBusRecord. When a configuration UI is created, setConfigUi copies the six
 * counters into it and ties each counter's value and unit to its UI field.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.superlinkc.SuperlinkCEncoderConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlcMetConfigurator implements SlcSlotConfigurator<SlcHwModule>, SuperlinkCEncoderConstants {

	protected static final Logger LOG = LoggerFactory.getLogger(SlcMetConfigurator.class);
	private static final String FIRMWARE_VERSION_KEY = "OtherSoftwareVersion-0-0-0-0";
	private static final String HARDWARE_VERSION_KEY = "HardwareVersion-0-0-0-0";
	/**
	 * Matches decimal strings from 0 to 250. One- or two-digit forms with a leading zero, such as
	 * 07, also match, while 251 or 300 do not.
	 */
	public static final String PRIMARY_ADDRESS_REGEX = "^(1?[0-9]{1,2}|2[0-4][0-9]|250)$";
	/**
	 * One to eight decimal digits, with leading zeros allowed.
	 */
	public static final String SECONDARY_ADDRESS_REGEX = "^\\d{1,8}$";
	
	/**
	 * Single-bit masks with the values 1, 2 and 4, so any combination fits in one integer and each
	 * bit can be tested with &.
	 */
	protected static final int NOEMPTYRSPUD_BIT = 1;
	protected static final int SNDLED_BIT = 2;
	protected static final int SNDRADIODEBUG_BIT = 4;
 	
	private StringProperty fwVersion = new SimpleStringProperty();
	private StringProperty hwVersion = new SimpleStringProperty();
	/**
	 * Stays empty, and getIoLines hands out this same instance on every call.
	 */
	private List<IoLine> ioLines = new ArrayList<>(0);
	
	/**
	 * Each key here matches the key read for the same field in setInitialValues, so the two must
	 * be changed together.
	 */
	@BoundMBusRecord("OperatingTime-0-1-0-0")
	private QuantifiedInteger opHrRadTx = new QuantifiedInteger();
	@BoundMBusRecord("OperatingTime-0-2-0-0")
	private QuantifiedInteger opHrRadRx = new QuantifiedInteger();
	@BoundMBusRecord("OperatingTime-0-3-0-0")
	private QuantifiedInteger opHrOmsRx = new QuantifiedInteger();
	@BoundMBusRecord("OperatingTime-1-1-0-0")
	private QuantifiedInteger opHrHi = new QuantifiedInteger();
	@BoundMBusRecord("OperatingTime-1-2-0-0")
	private QuantifiedInteger opHrMed = new QuantifiedInteger();
	@BoundMBusRecord("OperatingTime-1-3-0-0")
	private QuantifiedInteger opHrLo = new QuantifiedInteger();
    
	@BoundMBusRecord("StateOfParameterActivation-0-0-0-0")
	private QuantifiedInteger paramFlags = new QuantifiedInteger();
	
	private SlcHwModule myInput;

	private SuperlinkCDataConnection myConn;

	private TranslatorFactoryService translatorFactory;

	private FxUnitService unitService;
	
	private static final String DEFAULT_MAINBOARD_NAME = "Mainboard";
	/**
	 * The default text is also the fallback in getName when no translator is available.
	 */
	@TranslationKey(DEFAULT_MAINBOARD_NAME)
	private static final String KEY_MAINBOARD = "key.mainboard";
	
	public SlcMetConfigurator(SlcHwModule input, SuperlinkCDataConnection conn, TranslatorFactoryService tf, FxUnitService us) {
		this.myInput = input;
		this.myConn = conn;
		this.translatorFactory = tf;
		this.unitService = us;
		// Values already held by the connection are copied into the fields before bindProperties
		// binds the version properties and registers this object.
		setInitialValues();
		bindProperties();
	}

	@Override
	public String getName() {
		Translator t = translatorFactory.getTranslator(this.getClass());
		// A null translator falls back to the untranslated default text.
		return (t==null)?DEFAULT_MAINBOARD_NAME:t.getString(KEY_MAINBOARD);
	}
	
	@Override
	public String getConfigurationString() {
		return null;
	}

	@Override
	public FxNodeFactory<SlcHwModule> getNodeFactory() {
		return new SlcMetCfgNodeFactory(unitService);
	}

	public String getId() {
		return "123456";
	}

	public String getHwVersion() {
		return hwVersion.get();
	}

	@Override
	public String getFwVersion() {
		return fwVersion.get();
	}

	private void bindProperties() {
		LOG.info("Bind properties");
		// If a bindProperty call throws IllegalAccessException, the remaining calls, including
		// register, are skipped. The stack trace is printed and construction still completes.
		try {
			myConn.bindProperty(fwVersion, this, Arrays.asList(FIRMWARE_VERSION_KEY));
			myConn.bindProperty(hwVersion, this, Arrays.asList(HARDWARE_VERSION_KEY));
			myConn.register(this);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void setInitialValues() {
		LOG.info("Set initial values");
		// Each record is optional. A null result for a key leaves the field at its initial value
		// and does not stop construction.
		IMbusRecord idRec = myConn.getRecord(FIRMWARE_VERSION_KEY);
		if (idRec != null) {
			LOG.info("Set firmware version to " + idRec.getValueAsString());
			fwVersion.set(idRec.getValueAsString());
		}
		idRec = myConn.getRecord(HARDWARE_VERSION_KEY);
		if (idRec != null) {
			LOG.info("Set hardware version to " + idRec.getValueAsString());
			hwVersion.set(idRec.getValueAsString());
		}

        IMbusRecord radTxRec = myConn.getRecord("OperatingTime-0-1-0-0");
        if (radTxRec != null) {
			opHrRadTx.setValue(radTxRec.getValueAsInteger());
		}
        IMbusRecord radRxRec = myConn.getRecord("OperatingTime-0-2-0-0");
        if (radRxRec != null) {
			opHrRadRx.setValue(radRxRec.getValueAsInteger());
		}
        IMbusRecord omsRxRec = myConn.getRecord("OperatingTime-0-3-0-0");
        if (omsRxRec != null) {
			opHrOmsRx.setValue(omsRxRec.getValueAsInteger());
		}

        IMbusRecord modHighRec = myConn.getRecord("OperatingTime-1-1-0-0");
        if (modHighRec != null) {
			opHrHi.setValue(modHighRec.getValueAsInteger());
		}
        IMbusRecord modMedRec = myConn.getRecord("OperatingTime-1-2-0-0");
        if (modMedRec != null) {
			opHrMed.setValue(modMedRec.getValueAsInteger());
		}
        IMbusRecord modLowRec = myConn.getRecord("OperatingTime-1-3-0-0");
        if (modLowRec != null) {
			opHrLo.setValue(modLowRec.getValueAsInteger());
		}

        IMbusRecord paramFlagsRec = myConn.getRecord("StateOfParameterActivation-0-0-0-0");
        if (paramFlagsRec != null) {
			paramFlags.setValue(paramFlagsRec.getValueAsInteger());
		}
        
	}

	/**
	 * Binds each of the six operating-time counters to the UI field of the same meaning. Calling
	 * this again with another UI binds that UI as well, because no earlier binding is released
	 * here.
	 */
	public void setConfigUi(SlcMetCfgUI slcMainCfgUI) {
		LOG.info("Set ui to " + slcMainCfgUI);

		bind2Ui(opHrHi, slcMainCfgUI.getOpHrHi());
		bind2Ui(opHrMed, slcMainCfgUI.getOpHrMed());
		bind2Ui(opHrLo, slcMainCfgUI.getOpHrLo());

		bind2Ui(opHrRadRx, slcMainCfgUI.getOpHrRadRx());
		bind2Ui(opHrRadTx, slcMainCfgUI.getOpHrRadTx());
		bind2Ui(opHrOmsRx, slcMainCfgUI.getOpHrOmsRx());
	}

	
	/**
	 * The value is copied first, so the UI shows the current count before any change, and is then
	 * kept in sync both ways. The unit is bound one way, so the UI's unit always follows qi.
	 */
	private void bind2Ui(QuantifiedInteger qi, QuantifiedInteger ui) {
		ui.setValue(qi.getValue());
		ui.bindBidirectional(qi);
		ui.setPhysicalUnit(qi.getPhysicalUnit());
		ui.getPhysicalUnitProperty().bind(qi.getPhysicalUnitProperty());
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
