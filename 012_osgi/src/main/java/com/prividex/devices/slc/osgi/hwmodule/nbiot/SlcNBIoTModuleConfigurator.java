/*
 * Presents an NB-IoT WAN module in the device details view. The constructor builds record keys
 * from record names plus a suffix, reads the current records from the data connection into JavaFX
 * properties, and then binds those properties to the same keys so later record updates reach them.
 * The UI pane calls setConfigUi, which copies the values into its fields and binds them both ways.
 * getError and getFwVersion derive display text from the same properties.
 */
package com.prividex.devices.slc.osgi.hwmodule.nbiot;

import com.prividex.devices.slc.osgi.hwmodule.SlcHwModule;
import com.prividex.devices.slc.osgi.hwmodule.SlcSlot;
import com.prividex.devices.slc.osgi.hwmodule.SlcSlotConfigurator;
import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.superlinkc.SuperlinkCEncoderConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlcNBIoTModuleConfigurator implements SlcSlotConfigurator<SlcHwModule>, SuperlinkCEncoderConstants {

	/**
	 * Record names; the per-instance keys are these names with a suffix chosen in the constructor.
	 */
	private final String CONFIGURATION_REC_NAME = "DeviceSpecificValue4";
	private final String CONFIGURATION_SUFFIX;
	private final String CONFIGURATION_KEY;

	private final String MODULE_ERROR_REC_NAME = "DeviceSpecificValue17";
	private final String ERROR_KEY;

	private final String MODULE_TYPE_REC_NAME = "InterfaceType";
	private final String TYPE_KEY;

	private final String MODULE_FW_REC_NAME = "OtherSoftwareVersion";
	private final String FW_VERSION_KEY;
	
	private final String MODULEDATA_KEY;
	private final String HW_VERSION_KEY;
	private final String PARAM_VERSION_KEY;

	protected static final Logger LOG = LoggerFactory.getLogger(SlcNBIoTModuleConfigurator.class);

	private SlcHwModule myInput;

	private SuperlinkCDataConnection myConn;

	/**
	 * Static and empty, so every instance returns the same list with no I/O lines.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);

	private StringProperty moduleConfigString = new SimpleStringProperty();

	private StringProperty moduleFwVersionString = new SimpleStringProperty();

	private StringProperty moduleHwVersionString = new SimpleStringProperty();
	
	private StringProperty moduleParamVersion = new SimpleStringProperty();

	private StringProperty moduleDataString = new SimpleStringProperty();

	private IntegerProperty moduleError = new SimpleIntegerProperty();
	/**
	 * Receives a copy of the configuration record's string in setInitialValues.
	 */
	private StringBuffer sb = new StringBuffer();
	private TranslatorFactoryService mytranslatorFactory;

	private static final String DEFAULT_NB_IOT_NAME = "NB-IoT";
	@TranslationKey("NB-IoT")
	private static final String KEY_NB_IOT = "key.nbiot";

	public SlcNBIoTModuleConfigurator(SlcHwModule input, SuperlinkCDataConnection conn,
			TranslatorFactoryService translatorFactory) {
		myInput = input;
		myConn = conn;
		this.mytranslatorFactory = translatorFactory;
		// Both branches set the same suffix, so every slot gives keys such as
		// DeviceSpecificValue4-1-0-0-0.
		if (SlcSlot.WAN_MODULE.equals(input.getSlot())) {
			LOG.info("NB-IoT detected");
			CONFIGURATION_SUFFIX = "-1-0-0-0";
		} else {
			LOG.info("Unknown module, assume anyway NB-IoT !!");
			CONFIGURATION_SUFFIX = "-1-0-0-0";
		}
		CONFIGURATION_KEY = CONFIGURATION_REC_NAME + CONFIGURATION_SUFFIX;
		ERROR_KEY = MODULE_ERROR_REC_NAME + CONFIGURATION_SUFFIX;
		FW_VERSION_KEY = MODULE_FW_REC_NAME + CONFIGURATION_SUFFIX;
		HW_VERSION_KEY = "HardwareVersion" +  CONFIGURATION_SUFFIX;
		// The parameter-version and module-data keys use the fixed suffix -1-0-1-0 rather than
		// CONFIGURATION_SUFFIX.
		PARAM_VERSION_KEY = "HardwareVersion-1-0-1-0";
		TYPE_KEY = MODULE_TYPE_REC_NAME + CONFIGURATION_SUFFIX;
		MODULEDATA_KEY = "DeviceSpecificValue4" + "-1-0-1-0";
		setInitialValues();
		bindProperties();
	}

	@Override
	public String getName() {
		Translator t = this.mytranslatorFactory.getTranslator(this.getClass());
		// Uses the fixed English name when no translator is found for this class.
		return t == null ? DEFAULT_NB_IOT_NAME : t.getString(KEY_NB_IOT);
	}

	@Override
	public String getConfigurationString() {
		return null;
	}

	@Override
	public FxNodeFactory<SlcHwModule> getNodeFactory() {
		return new SlcNBIoTCfgNodeFactory(mytranslatorFactory);
	}

	/**
	 * Only bits 1, 2 and 8 to 11 count as errors: 0x004 or 0x100 gives ERROR, while 0x001 or 0x0f0
	 * gives OK.
	 */
	private final int ERR_MASK = 0xf06;

	@Override
	public String getError() {
		return (moduleError.get() & ERR_MASK) > 0 ? "ERROR" : "OK";
	}

	@Override
	public String getFwVersion() {
		String val = moduleFwVersionString.get();
		// A null or empty version is shown as a dash.
		return val != null && val.length() > 0 ? val : "-";
	}

	private void bindProperties() {
		// Binds the value parametrization to the given IDs
		LOG.info("Bind properties");
		// Binds each property to one record key; an IllegalAccessException skips the remaining
		// bindings and is only printed.
		try {
			myConn.bindProperty(moduleConfigString, this, Arrays.asList(CONFIGURATION_KEY));
			myConn.bindProperty(moduleFwVersionString, this, Arrays.asList(FW_VERSION_KEY));
			myConn.bindProperty(moduleHwVersionString, this, Arrays.asList(HW_VERSION_KEY));
			myConn.bindProperty(moduleParamVersion, this, Arrays.asList(PARAM_VERSION_KEY));
			myConn.bindProperty(moduleError, this, Arrays.asList(ERROR_KEY));
			myConn.bindProperty(moduleDataString, this, Arrays.asList(MODULEDATA_KEY));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Turns the substring from indexStart up to indexEnd into bytes, drops trailing zero bytes,
	 * then reverses the order with ByteUtils.reverse, so bytes 41 42 00 00 become 41 42 and then
	 * 42 41.
	 */
	private final byte[] extractString(StringBuffer buffer, int indexStart, int indexEnd) {
		byte[] tmp = ByteUtils.fromHexString(buffer.substring(indexStart, indexEnd));
		tmp = trim(tmp);
		ByteUtils.reverse(tmp);
		return tmp;
	}

	/**
	 * Same steps as extractString without trimming, so zero bytes stay in the result.
	 */
	private final byte[] extractInt(StringBuffer buffer, int indexStart, int indexEnd) {
		byte[] tmp = ByteUtils.fromHexString(buffer.substring(indexStart, indexEnd));
		ByteUtils.reverse(tmp);
		return tmp;
	}


	/**
	 * Removes only trailing zero bytes and returns a new array; an empty or all-zero input gives
	 * an empty array.
	 */
	static final byte[] trim(byte[] bytes) {
		int i = bytes.length - 1;
		while (i >= 0 && bytes[i] == 0) {
			--i;
		}

		return Arrays.copyOf(bytes, i + 1);
	}



	/**
	 * Every record is optional, and a missing one leaves its property at the default: null for the
	 * strings, 0 for the error code.
	 */
	private void setInitialValues() {
		LOG.info("Set initial values");
		IMbusRecord idRec = myConn.getRecord(CONFIGURATION_KEY);
		if (idRec != null) {
			LOG.info("Set config to " + idRec.getValueAsString());
			moduleConfigString.set(idRec.getValueAsString());
			// Clears the buffer so that it holds only this configuration string.
			sb.setLength(0);
			sb.append(idRec.getValueAsString());
		}

		idRec = myConn.getRecord(FW_VERSION_KEY);
		if (idRec != null) {
			moduleFwVersionString.set(idRec.getValueAsString());
		}
		
		idRec = myConn.getRecord(ERROR_KEY);
		if (idRec != null) {
			moduleError.set(idRec.getValueAsInteger());
		}
		
		idRec = myConn.getRecord(PARAM_VERSION_KEY);
		if (idRec != null) {
			moduleParamVersion.set(idRec.getValueAsString());
		}
		
		idRec = myConn.getRecord(HW_VERSION_KEY);
		if (idRec != null) {
			moduleHwVersionString.set(idRec.getValueAsString());
		}
		
		idRec = myConn.getRecord(MODULEDATA_KEY);
		if (idRec != null) {
			moduleDataString.set(idRec.getValueAsString());
		}
	}

	/**
	 * Copies the current values into the view, then binds both ways, so a later change on either
	 * side updates the other.
	 */
	public void setConfigUi(SlcNBIoTModuleCfgUI sc5StxDaModuleCfgUI) {
		LOG.info("Set ui to " + sc5StxDaModuleCfgUI);
		sc5StxDaModuleCfgUI.getFwVersion().setValue(moduleFwVersionString.getValue());
		sc5StxDaModuleCfgUI.getHwVersion().setValue(moduleHwVersionString.getValue());
		sc5StxDaModuleCfgUI.getParameterVersion().setValue(moduleParamVersion.getValue());
		sc5StxDaModuleCfgUI.getModuleError().setValue(moduleError.getValue());
		sc5StxDaModuleCfgUI.getModuleData().setValue(moduleDataString.getValue());

		sc5StxDaModuleCfgUI.getFwVersion().bindBidirectional(moduleFwVersionString);
		sc5StxDaModuleCfgUI.getHwVersion().bindBidirectional(moduleHwVersionString);
		sc5StxDaModuleCfgUI.getParameterVersion().bindBidirectional(moduleParamVersion);
		sc5StxDaModuleCfgUI.getModuleError().bindBidirectional(moduleError);
		sc5StxDaModuleCfgUI.getModuleData().bindBidirectional(moduleDataString);
	}

	@Override
	public List<IoLine> getIoLines() {
		return ioLines;
	}
}
