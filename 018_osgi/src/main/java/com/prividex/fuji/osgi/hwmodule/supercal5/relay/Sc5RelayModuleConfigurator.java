/*
 * Describes a relay module in one Supercal5 slot. The constructor picks a record suffix and two
 * PLA output lines from the slot, derives the record keys, reads the current record values into
 * properties and then binds those properties to the data connection. getError and getFwVersion
 * read those properties, and getConfigurationString lists the output names. setRelayModuleConfigUi
 * pushes the slot into the view built by the node factory.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.relay;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaOutput;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.supercal5.Supercal5PlaOutput;
import com.prividex.tasks.supercal5.Supercal5Slot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5RelayModuleConfigurator implements Sc5SlotConfigurator<Sc5HwModule>{

	/**
	 * Record name prefixes; the constructor joins each one with the slot suffix to form the key
	 * used on the connection.
	 */
	private final String CONFIGURATION_REC_NAME = "DeviceSpecificValue19";
	private final String CONFIGURATION_SUFFIX;
	private final String CONFIGURATION_KEY;
			
	private final String MODULE_ERROR_REC_NAME = "DeviceSpecificValue17";
	private final String ERROR_KEY;
	
	private final String MODULE_TYPE_REC_NAME = "InterfaceType";
	private final String TYPE_KEY;

	private final String MODULE_FW_REC_NAME = "OtherSoftwareVersion";
	private final String FW_VERSION_KEY;
	
		
	protected static final Logger LOG = LoggerFactory.getLogger(Sc5RelayModuleConfigurator.class);

	private Sc5HwModule myInput;
	private Supercal731DataConnection myConn;
	private List<IoLine> ioLines = new ArrayList<>(0);
	
	private StringProperty moduleConfigString = new SimpleStringProperty();
	private StringProperty moduleFwVersionString = new SimpleStringProperty();
	private IntegerProperty moduleError = new SimpleIntegerProperty();
	
	private StringBuffer sb = new StringBuffer();

	private TranslatorFactoryService mytranslatorFactory;

	private FxUnitService myUnitService;
	
	private static final String DEFAULT_RELAY_NAME = "Relay";
	
	public Sc5RelayModuleConfigurator(Sc5HwModule input, Supercal731DataConnection conn, TranslatorFactoryService translatorFactory, PlaServiceSc5 plaService, FxUnitService us) {
		this.myInput = input;
		this.myConn = conn;
		this.mytranslatorFactory = translatorFactory;
		this.myUnitService = us;
		// SLOT1 gives suffix -3-0-0-0 and outputs 3 and 4, so the configuration key becomes
		// DeviceSpecificValue19-3-0-0-0; every other slot, null included, gives -5-0-0-0 and
		// outputs 5 and 6.
		if (Supercal5Slot.SLOT1.equals(input.getSlot())){
			CONFIGURATION_SUFFIX = "-3-0-0-0"; 
			ioLines.add(new Sc5PlaOutput(3, myConn, plaService, Supercal5PlaOutput.OUTPUT_B3, translatorFactory, us));
			ioLines.add(new Sc5PlaOutput(4, myConn, plaService, Supercal5PlaOutput.OUTPUT_B4, translatorFactory, us));
		}
		else{
			CONFIGURATION_SUFFIX = "-5-0-0-0"; 
			ioLines.add(new Sc5PlaOutput(5, myConn, plaService, Supercal5PlaOutput.OUTPUT_B5, translatorFactory, us));
			ioLines.add(new Sc5PlaOutput(6, myConn, plaService, Supercal5PlaOutput.OUTPUT_B6, translatorFactory, us));
		}
		// The keys must be assigned here, before setInitialValues and bindProperties, because both
		// of them read the keys.
		CONFIGURATION_KEY = CONFIGURATION_REC_NAME + CONFIGURATION_SUFFIX;
		ERROR_KEY = MODULE_ERROR_REC_NAME + CONFIGURATION_SUFFIX;
		FW_VERSION_KEY = MODULE_FW_REC_NAME + CONFIGURATION_SUFFIX;
		TYPE_KEY = MODULE_TYPE_REC_NAME + CONFIGURATION_SUFFIX;
		setInitialValues();
		bindProperties();
	}

	@TranslationKey("Relay")
	public final String KEY_RELAY = "key.relay";
	
	@Override
	public String getName() {
		Translator t = mytranslatorFactory.getTranslator(getClass());
		return t == null ? DEFAULT_RELAY_NAME : t.getString(KEY_RELAY);
	}

	@Override
	public String getConfigurationString() {
		// The cast holds because the constructor adds only Sc5PlaOutput instances, and the prefix
		// starts empty so the first name gets no comma; for example, outputs named A and B give
		// "Relay outputs A, B".
		String ret = DEFAULT_RELAY_NAME + " outputs ";
		String prefix = "";
		for (IoLine o : ioLines){
			ret += prefix + ((Sc5PlaOutput)o).getName();
			prefix = ", ";
		}
		return ret;
	}

	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		return new Sc5RelayModuleCfgNodeFactory();
	}

	private final int ERR_MASK = 0xF06;
	
	@Override
	public String getError() {
		// Only the bits in ERR_MASK count: an error value of 2 gives 2 & 0xF06 = 2 and so "ERROR",
		// while a value of 1 gives 0 and "OK".
		return (moduleError.get() & ERR_MASK) > 0 ? "ERROR" : "OK";
	}

	@Override
	public String getFwVersion() {
		String val = moduleFwVersionString.get();
		// A null or empty version gives "-".
		return (val != null && val.length() > 0) ? val : "-";
	}
	
	private void bindProperties() {
		LOG.info("Bind properties");
		// One try block covers all three bindings, so an IllegalAccessException skips every
		// binding after the one that failed, and the constructor still completes.
		try {
			myConn.bindProperty(moduleConfigString, this, Arrays.asList(new String[] { CONFIGURATION_KEY }));
			myConn.bindProperty(moduleFwVersionString, this, Arrays.asList(new String[] { FW_VERSION_KEY }));
			myConn.bindProperty(moduleError, this, Arrays.asList(new String[] { ERROR_KEY }));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void setInitialValues() {
		LOG.info("Set initial values");
		// A missing record leaves its property at the default (a null string or 0), which
		// getFwVersion and getError then report as "-" and "OK".
		IMbusRecord idRec = myConn.getRecord(CONFIGURATION_KEY);
		if (idRec != null){
			LOG.info("Set config to " + idRec.getValueAsString());
			moduleConfigString.set(idRec.getValueAsString());
		}
		idRec = myConn.getRecord(FW_VERSION_KEY);
		if (idRec != null){
			LOG.info("Set version to " + idRec.getValueAsString());
			moduleFwVersionString.set(idRec.getValueAsString());
		}
		idRec = myConn.getRecord(ERROR_KEY);
		if (idRec != null){
			LOG.info("Set error to " + idRec.getValueAsInteger());
			moduleError.set(idRec.getValueAsInteger());
		}
	}

	@Override
	public List<IoLine> getIoLines() {
		return ioLines;
	}

	/**
	 * Called from the view's initialize; it forwards this module's slot so that the matching slot
	 * image is shown.
	 */
	public void setRelayModuleConfigUi(Sc5RelayModuleCfgUI sc5RelayModuleCfgUI) {
		sc5RelayModuleCfgUI.setSlot(myInput.getSlot());
	}

}
