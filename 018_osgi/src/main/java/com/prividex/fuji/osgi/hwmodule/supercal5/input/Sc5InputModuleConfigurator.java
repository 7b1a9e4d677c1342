/*
 * Describes one input module placed in slot 1 or slot 2: it builds two impulse-input lines for
 * that slot and tracks the module's configuration, firmware version and error word as JavaFX
 * properties fed from M-Bus records. Record keys are base record names plus a slot suffix, fixed
 * in the constructor. Values are first copied from records already on the connection, and the
 * properties are then passed to the connection's bindProperty. Callers read display text through
 * getName, getConfigurationString, getError and getFwVersion, and the settings pane calls back
 * through setImpulseInputConfigUi to learn the slot.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.input;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5ImpulseInput;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.supercal5.Supercal5Input;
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

public class Sc5InputModuleConfigurator implements Sc5SlotConfigurator<Sc5HwModule> {

	/**
	 * Base record names; the constructor joins each one with CONFIGURATION_SUFFIX to form the key
	 * that is actually looked up.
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
	
	protected static final Logger LOG = LoggerFactory.getLogger(Sc5InputModuleConfigurator.class);
	private Sc5HwModule myInput;
	private Supercal731DataConnection myConn;

	/**
	 * Starts at capacity 0. The constructor always adds exactly two lines, both Sc5ImpulseInput,
	 * which getConfigurationString relies on when it casts.
	 */
	private List<IoLine> ioLines = new ArrayList<IoLine>(0);
	
	private StringProperty moduleConfigString = new SimpleStringProperty();
	private StringProperty moduleFwVersionString = new SimpleStringProperty();
	private IntegerProperty moduleError = new SimpleIntegerProperty();
	private StringBuffer sb = new StringBuffer();
	private TranslatorFactoryService mytranslatorFactory;
	private StageService stageService;
	
	private static final String DEFAULT_INPUT_NAME = "Input";
	
	public Sc5InputModuleConfigurator(Sc5HwModule in, Supercal731DataConnection conn, TranslatorFactoryService transFact, PlaServiceSc5 pla, FxUnitService us, StageService stageService) {
		super();
		this.myInput = in;
		this.myConn = conn;
		this.mytranslatorFactory = transFact;
		this.stageService = stageService;
		
		// Only SLOT1 selects this branch; SLOT2, any other value and a null slot all fall through
		// to the slot-2 inputs IN5 and IN6.
		if (Supercal5Slot.SLOT1.equals(in.getSlot())) {
			// SLOT 1
			this.CONFIGURATION_SUFFIX = "-3-0-0-0";
			this.ioLines.add(new Sc5ImpulseInput(Supercal5Input.IN3, myConn, pla, transFact, us, this.stageService));
			this.ioLines.add(new Sc5ImpulseInput(Supercal5Input.IN4, myConn, pla, transFact, us, this.stageService));
		} else {
			// SLOT 2
			this.CONFIGURATION_SUFFIX = "-5-0-0-0";
			this.ioLines.add(new Sc5ImpulseInput(Supercal5Input.IN5, myConn, pla, transFact, us, this.stageService));
			this.ioLines.add(new Sc5ImpulseInput(Supercal5Input.IN6, myConn, pla, transFact, us, this.stageService));
		}
		
		// Example: in slot 1 the configuration key becomes DeviceSpecificValue19-3-0-0-0 and the
		// error key DeviceSpecificValue17-3-0-0-0. All four keys must be set before the two calls
		// below, which read them.
		this.CONFIGURATION_KEY  = CONFIGURATION_REC_NAME + CONFIGURATION_SUFFIX;
		this.ERROR_KEY 			= MODULE_ERROR_REC_NAME + CONFIGURATION_SUFFIX;
		this.FW_VERSION_KEY 	= MODULE_FW_REC_NAME + CONFIGURATION_SUFFIX;
		this.TYPE_KEY 			= MODULE_TYPE_REC_NAME + CONFIGURATION_SUFFIX;

		// Initial values are copied first, so the properties already hold the records' current
		// values when they are handed to bindProperty.
		setInitialValues();
		bindProperties();
	}

	public final String KEY_INPUT = "key.input";
	
	
	
	private static final String DEFAULT_DIGITAL_INPUTS_NAME = "Digital inputs";
	@TranslationKey(DEFAULT_DIGITAL_INPUTS_NAME)
	public final String KEY_DIGITAL_INPUTS = "key.digitalinputs";
	
	@Override
	public String getName() {
		// With no translator available, the untranslated default name is returned.
		Translator t = mytranslatorFactory.getTranslator(Sc5InputModuleConfigurator.class);
		if (t == null) {
			return DEFAULT_INPUT_NAME;
		} 
		return t.getString(KEY_INPUT);
	}

	@Override
	public String getConfigurationString() {
		
		Translator t = mytranslatorFactory.getTranslator(Sc5InputModuleConfigurator.class);
		String ret;
		if (t == null) {
			ret = DEFAULT_INPUT_NAME + " ";

		} else {
			ret = t.getString(KEY_INPUT) + " ";
		}
		
		
		// prefix is empty for the first name and ", " afterwards, so two lines named A and B give
		// "Input A, B".
		String prefix = "";
		
		for (IoLine o : this.ioLines) {
			ret += (prefix + ((Sc5ImpulseInput) o).getName());
			prefix = ", ";
		}
		return ret;
	}

	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		return new Sc5InputModuleCfgNodeFactory();
	}

	private final int ERR_MASK = 0x0f06;
	
	@Override
	public String getError() {
		// Only bits inside ERR_MASK count. A value of 0x0002 masks to 2 and gives ERROR, while
		// 0x0001 masks to 0 and gives OK, as does the default 0 before any record is set.
		return ((moduleError.get() & ERR_MASK) > 0) ? "ERROR" : "OK";
	}

	@Override
	public String getFwVersion() {
		String val = moduleFwVersionString.get();
		// A null or empty version string, such as before any record has been read, is shown as
		// "-".
		return ((val != null) && (val.length() > 0)) ? val : "-";
	}

	private void bindProperties() {
		// Bind properties
		LOG.info("Bind properties");
		// All three calls share one try block, so if one throws IllegalAccessException the later
		// ones are skipped and the constructor still completes.
		try {
			myConn.bindProperty(moduleConfigString, this, Arrays.asList(CONFIGURATION_KEY));
			myConn.bindProperty(moduleFwVersionString, this, Arrays.asList(FW_VERSION_KEY));
			myConn.bindProperty(moduleError, this, Arrays.asList(ERROR_KEY));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void setInitialValues() {
		LOG.info("Set initial values");

		// Set moduleConfigString to the configuration MBUS record
		IMbusRecord idRec = myConn.getRecord(CONFIGURATION_KEY);
		if (idRec != null) {
			LOG.info("Set config to " + idRec.getValueAsString());
			moduleConfigString.set(idRec.getValueAsString());
		}
		
		idRec = myConn.getRecord(FW_VERSION_KEY);
		if (idRec != null) {
			LOG.info("Set version to " + idRec.getValueAsString());
			moduleFwVersionString.set(idRec.getValueAsString());
		}
		
		idRec = myConn.getRecord(ERROR_KEY);
		if (idRec != null) {
			LOG.info("Set error to " + idRec.getValueAsInteger());
			moduleError.set(idRec.getValueAsInteger());
		}
	}

	@Override
	public List<IoLine> getIoLines() {
		// Returns the list itself rather than a copy.
		return ioLines;
	}
	
	
	/**
	 * Called from Sc5InputModuleCfgUI.initialize so the pane shows the image for this module's
	 * slot.
	 */
	public void setImpulseInputConfigUi(Sc5InputModuleCfgUI sc5InputModuleCfgUI) {
		sc5InputModuleCfgUI.setSlot(myInput.getSlot());
	}

}
