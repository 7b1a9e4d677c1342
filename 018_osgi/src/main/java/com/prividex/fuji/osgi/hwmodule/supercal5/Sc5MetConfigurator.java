/*
 * Mirrors one meter unit's settings from an M-Bus data connection into JavaFX properties and links
 * them to a configuration UI. The constructor builds four I/O lines on the shared connection. It
 * then copies any records already present into the properties (setInitialValues) and only
 * afterwards binds the properties to the connection (bindProperties), so each property starts from
 * the device's current value. setConfigUi is called after construction: it seeds the UI controls
 * from the properties, sends address edits back, and shows the sensor parameter groups only when
 * the license check passes.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5ImpulseInput;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaOutput;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.api.constants.MbusRecordNameConstants;
import com.prividex.tasks.supercal5.Supercal5Input;
import com.prividex.tasks.supercal5.Supercal5PlaOutput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementing MbusRecordNameConstants makes that interface's constants usable here without
 * qualification.
 */
public class Sc5MetConfigurator implements Sc5SlotConfigurator<Sc5HwModule>, MbusRecordNameConstants {

	// --- Constants -------------------------------------------------------

	private static final String PRIMARY_ADDRESS_CURRENT_CONN = "Address-0-0-0-0"; 
	
	protected final static Logger LOG = LoggerFactory.getLogger(Sc5MetConfigurator.class);
	
	//MBUS Connection constants
	private static final String FIRMWARE_VERSION_KEY = "OtherSoftwareVersion-0-0-0-0";
	/**
	 * Record keys are used both by getRecord in setInitialValues and by bindProperty in
	 * bindProperties. A key with no record at construction is simply skipped, and its property
	 * keeps its initial value.
	 */
	private static final String HARDWARE_VERSION_KEY = "HardwareVersion-0-0-0-0";	
	/**
	 * Only the secondary address key is read up front; the NFC and optical keys are only bound.
	 */
	private static final String SECONDARY_ADDRESS_KEY = "IdentificationNumber-1-59-0-0";
	private static final String NFC_IDENTIFICATION_NUMBER_KEY = "IdentificationNumber-4-59-0-0";
	private static final String OPTICAL_IDENTIFICATION_NUMBER_KEY = "IdentificationNumber-2-59-0-0";
	
	/**
	 * Reads and bindings use this key, but a primary address edit on a direct connection is
	 * written under PRIMARY_ADDRESS_CURRENT_CONN instead.
	 */
	private static final String PRIMARY_ADDRESS_KEY = "Address-1-0-0-0";
	private static final String BAUD_RATE_KEY = "BaudRate-1-0-0-0";
	
	/**
	 * The four hot pipe keys feed read-only UI fields; the cold pipe group below follows the same
	 * pattern.
	 */
	private static final String HOT_PIPE_SERIAL_NO_KEY = "DeviceSpecificValue41-0-0-0-0";
	private static final String HOT_PIPE_COEFFICIENT_R0_KEY = "Coefficient-0-57-0-0";
	private static final String HOT_PIPE_COEFFICIENT_A_KEY = "Coefficient-0-57-1-0";
	private static final String HOT_PIPE_COEFFICIENT_B_KEY = "Coefficient-0-57-2-0";
	
	private static final String COLD_PIPE_SERIAL_NO_KEY = "DeviceSpecificValue42-0-0-0-0";
	private static final String COLD_PIPE_COEFFICIENT_R0_KEY = "Coefficient-0-58-0-0";
	private static final String COLD_PIPE_COEFFICIENT_A_KEY = "Coefficient-0-58-1-0";
	private static final String COLD_PIPE_COEFFICIENT_B_KEY = "Coefficient-0-58-2-0";
	
	/**
	 * Sets the maximum digit count in SECONDARY_ADDRESS_REGEX.
	 */
	public static final int SECONDARY_ADDRESS_LENGTH = 8;
	/**
	 * Accepts the whole numbers 0 through 250: "199" matches the first branch, "249" the second,
	 * "250" the last, and "251" matches none.
	 */
	public static final String PRIMARY_ADDRESS_REGEX = "^(1?[0-9]{1,2}|2[0-4][0-9]|250)$";
	/**
	 * Builds "^\d{1,8}$", which accepts 1 to 8 digits: "12345678" matches, while "123456789" and
	 * "" do not.
	 */
	public static final String SECONDARY_ADDRESS_REGEX = "^\\d{1,"+SECONDARY_ADDRESS_LENGTH+"}$";
	
	// --- Fields ----------------------------------------------------------

	private StringProperty fwVersion = new SimpleStringProperty();
	private StringProperty hwVersion = new SimpleStringProperty();
	
	/**
	 * All address values start at 0 and stay 0 if the matching record is absent and the binding
	 * never updates them.
	 */
	private QuantifiedIntegerProperty primaryAddress = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty secondaryAddress = new QuantifiedIntegerProperty(0);
	/**
	 * These two are not read in setInitialValues; besides the binding, only the secondary address
	 * listener in setConfigUi sets them.
	 */
	private QuantifiedIntegerProperty opticalIdentificationNumber = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty nFCIdentificationNumber = new QuantifiedIntegerProperty(0);
	private IntegerProperty baudRate = new SimpleIntegerProperty(0);
	
	private StringProperty hotPipeSerialNumber = new SimpleStringProperty();
	private StringProperty hotPipeCoefficientR0 = new SimpleStringProperty();
	private StringProperty hotPipeCoefficientA = new SimpleStringProperty();
	private StringProperty hotPipeCoefficientB = new SimpleStringProperty();
	
	private StringProperty coldPipeSerialNumber = new SimpleStringProperty();
	private StringProperty coldPipeCoefficientR0 = new SimpleStringProperty();
	private StringProperty coldPipeCoefficientA = new SimpleStringProperty();
	private StringProperty coldPipeCoefficientB = new SimpleStringProperty();

	/**
	 * Filled once in the constructor and handed out as-is by getIoLines.
	 */
	private List<IoLine> ioLines = new ArrayList<>(0);

	/**
	 * Remains null until bindProperties reaches its last step without an exception.
	 */
	private BooleanBinding prividexLicense;	
	private Sc5HwModule myInput;
	private Supercal731DataConnection myConn;

	private SonLicense myLicense;
	private TranslatorFactoryService translatorFactory;
	private StageService stageService;
	
	// --- Constructors ----------------------------------------------------

	public Sc5MetConfigurator(Sc5HwModule input, Supercal731DataConnection conn, TranslatorFactoryService tf, PlaServiceSc5 plaService, FxUnitService us, SonLicense myLicense, StageService stageService) {
		this.myInput = input;
		this.myConn = conn;
		this.translatorFactory = tf;
		this.myLicense = myLicense;
		this.stageService = stageService;

		// Two impulse inputs (IN1, IN2) and two PLA outputs (1 → OUTPUT_B1, 2 → OUTPUT_B2) all
		// share this connection and PLA service.
		this.ioLines.add(new Sc5ImpulseInput(Supercal5Input.IN1, myConn, plaService, translatorFactory, us, stageService));
		this.ioLines.add(new Sc5ImpulseInput(Supercal5Input.IN2, myConn, plaService, translatorFactory, us, stageService));	
		
		this.ioLines.add(new Sc5PlaOutput(1, myConn, plaService, Supercal5PlaOutput.OUTPUT_B1, translatorFactory, us));
		this.ioLines.add(new Sc5PlaOutput(2, myConn, plaService, Supercal5PlaOutput.OUTPUT_B2, translatorFactory, us));
		
		// Initial values come before binding, so the properties carry existing record values when
		// they are bound.
		setInitialValues();
		bindProperties();
		
	}
	
	// --- Methods ---------------------------------------------------------
	
	@TranslationKey(DEFAULT_MET_UNIT_NAME) 
	public final String KEY_MET_UNIT = "key.metrologicalunit";
	/**
	 * Used as the annotation's default text for KEY_MET_UNIT and as the fallback when no
	 * translator is available.
	 */
	private static final String DEFAULT_MET_UNIT_NAME = "Metrological Unit"; 

	@Override
	public String getName() {
		// Falls back to the untranslated name when the factory returns no translator for this
		// class.
		Translator t = translatorFactory.getTranslator(Sc5MetConfigurator.class);
		return (t == null ? DEFAULT_MET_UNIT_NAME : t.getString(KEY_MET_UNIT));
	}
	
	@Override
	public String getConfigurationString() {
		// Reports no configuration string.
		return null;
	}

	
	/**
	 * Returns a new factory on every call.
	 */
	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		return new Sc5MetCfgNodeFactory();
	}
	
	public String getId() {
		return "---";
	}

	/**
	 * Returns null until a hardware version record has been read or delivered through the binding.
	 */
	public String getHwVersion() {
		return  hwVersion.get();
	}
	
	@Override
	public String getFwVersion() {
		return fwVersion.get();
	}

	/**
	 * Ties each property to its record key on the connection, then builds the license binding that
	 * controls the visibility of the sensor parameter groups.
	 */
	private void bindProperties() {
		LOG.info("Bind properties");
		try {
			myConn.bindProperty(fwVersion, this, Arrays.asList(FIRMWARE_VERSION_KEY));
			myConn.bindProperty(hwVersion, this, Arrays.asList(HARDWARE_VERSION_KEY));
			myConn.bindProperty(primaryAddress, this, Arrays.asList(PRIMARY_ADDRESS_KEY));
			myConn.bindProperty(secondaryAddress, this, Arrays.asList(SECONDARY_ADDRESS_KEY));
			myConn.bindProperty(nFCIdentificationNumber, this, Arrays.asList(NFC_IDENTIFICATION_NUMBER_KEY));
			myConn.bindProperty(opticalIdentificationNumber, this, Arrays.asList(OPTICAL_IDENTIFICATION_NUMBER_KEY));
			myConn.bindProperty(baudRate, this, Arrays.asList(BAUD_RATE_KEY));
			myConn.bindProperty(hotPipeSerialNumber, this, Arrays.asList(HOT_PIPE_SERIAL_NO_KEY));
			myConn.bindProperty(hotPipeCoefficientR0, this, Arrays.asList(HOT_PIPE_COEFFICIENT_R0_KEY));
			myConn.bindProperty(hotPipeCoefficientA, this, Arrays.asList(HOT_PIPE_COEFFICIENT_A_KEY));
			myConn.bindProperty(hotPipeCoefficientB, this, Arrays.asList(HOT_PIPE_COEFFICIENT_B_KEY));
			myConn.bindProperty(coldPipeSerialNumber, this, Arrays.asList(COLD_PIPE_SERIAL_NO_KEY));
			myConn.bindProperty(coldPipeCoefficientR0, this, Arrays.asList(COLD_PIPE_COEFFICIENT_R0_KEY));
			myConn.bindProperty(coldPipeCoefficientA, this, Arrays.asList(COLD_PIPE_COEFFICIENT_A_KEY));
			myConn.bindProperty(coldPipeCoefficientB, this, Arrays.asList(COLD_PIPE_COEFFICIENT_B_KEY));
			
			// No dependencies are passed, so JavaFX computes this value when it is first read and
			// never invalidates it. A license change after that point is not reflected in the UI.
			prividexLicense = Bindings.createBooleanBinding(() -> {
				return SonEdition.PRIVIDEX.equals(myLicense.getEdition()) && myLicense.getStatus() == SonLicenseStatus.VALID;
			});
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each record is optional: a missing one is skipped and leaves that property at its
	 * constructor value.
	 */
	private void setInitialValues() {
		LOG.info("Set initial values");
		IMbusRecord idRec = myConn.getRecord(FIRMWARE_VERSION_KEY);
		if(idRec != null) {
			LOG.info("Set firmware version to " + idRec.getValueAsString());
			fwVersion.set(idRec.getValueAsString());
		}
		idRec = myConn.getRecord(HARDWARE_VERSION_KEY);
		if(idRec != null) {
			LOG.info("Set hardware version to " + idRec.getValueAsString());
			hwVersion.set(idRec.getValueAsString());
		} 
		// Integer records are unboxed with intValue(), so a record that is present must carry an
		// integer value.
		IMbusRecord priAddressRec = myConn.getRecord(PRIMARY_ADDRESS_KEY);
		if(priAddressRec != null) {
			LOG.info("Set primary address to " + priAddressRec.getValueAsInteger());
			primaryAddress.set(priAddressRec.getValueAsInteger().intValue());
		}
		IMbusRecord secAddressRec = myConn.getRecord(SECONDARY_ADDRESS_KEY);
		if(secAddressRec != null) {
			LOG.info("Set secondary address to " + secAddressRec.getValueAsInteger());
			secondaryAddress.set(secAddressRec.getValueAsInteger().intValue());
		}
		IMbusRecord baudRateRec = myConn.getRecord(BAUD_RATE_KEY);
		if(baudRateRec != null) {
			LOG.info("Set baud rate to " + baudRateRec.getValueAsInteger());
			baudRate.set(baudRateRec.getValueAsInteger().intValue());
		}
		
		IMbusRecord hotPipeSerialNoRec = myConn.getRecord(HOT_PIPE_SERIAL_NO_KEY);
		if(hotPipeSerialNoRec != null) {
			LOG.info("Set Hot Pipe Serial No. to " + hotPipeSerialNoRec.getValueAsString());
			hotPipeSerialNumber.set(hotPipeSerialNoRec.getValueAsString());
		}
		IMbusRecord hotPipeCoefficientR0Rec = myConn.getRecord(HOT_PIPE_COEFFICIENT_R0_KEY);
		if(hotPipeCoefficientR0Rec != null) {
			LOG.info("Set Hot Pipe Coefficeint R0 " + hotPipeCoefficientR0Rec.getValueAsString());
			hotPipeCoefficientR0.set(hotPipeCoefficientR0Rec.getValueAsString());
		}
		IMbusRecord hotPipeCoefficientARec = myConn.getRecord(HOT_PIPE_COEFFICIENT_A_KEY);
		if(hotPipeCoefficientARec != null) {
			LOG.info("Set Hot Pipe Coefficeint A " + hotPipeCoefficientARec.getValueAsString());
			hotPipeCoefficientA.set(hotPipeCoefficientARec.getValueAsString());
		}
		IMbusRecord hotPipeCoefficientBRec = myConn.getRecord(HOT_PIPE_COEFFICIENT_B_KEY);
		if(hotPipeCoefficientBRec != null) {
			LOG.info("Set Hot Pipe Coefficeint A " + hotPipeCoefficientBRec.getValueAsString());
			hotPipeCoefficientB.set(hotPipeCoefficientBRec.getValueAsString());
		}
		
		IMbusRecord coldPipeSerialNoRec = myConn.getRecord(COLD_PIPE_SERIAL_NO_KEY);
		if(coldPipeSerialNoRec != null) {
			LOG.info("Set Cold Pipe Serial No. to " + coldPipeSerialNoRec.getValueAsString());
			coldPipeSerialNumber.set(coldPipeSerialNoRec.getValueAsString());
		}
		IMbusRecord coldPipeCoefficientR0Rec = myConn.getRecord(COLD_PIPE_COEFFICIENT_R0_KEY);
		if(coldPipeCoefficientR0Rec != null) {
			LOG.info("Set Cold Pipe Coefficeint R0 " + coldPipeCoefficientR0Rec.getValueAsString());
			coldPipeCoefficientR0.set(coldPipeCoefficientR0Rec.getValueAsString());
		}
		IMbusRecord coldPipeCoefficientARec = myConn.getRecord(COLD_PIPE_COEFFICIENT_A_KEY);
		if(coldPipeCoefficientARec != null) {
			LOG.info("Set Cold Pipe Coefficeint A " + coldPipeCoefficientARec.getValueAsString());
			coldPipeCoefficientA.set(coldPipeCoefficientARec.getValueAsString());
		}
		IMbusRecord coldPipeCoefficientBRec = myConn.getRecord(COLD_PIPE_COEFFICIENT_B_KEY);
		if(coldPipeCoefficientBRec != null) {
			LOG.info("Set Cold Pipe Coefficeint A " + coldPipeCoefficientBRec.getValueAsString());
			coldPipeCoefficientB.set(coldPipeCoefficientBRec.getValueAsString());
		}
	}


	/**
	 * Must run after construction so the properties already hold values to seed the UI. The two
	 * address controls are one-way UI-to-model listeners; baud rate and sensor fields are
	 * bidirectional bindings.
	 */
	public void setConfigUi(final Sc5MetCfgUI sc5MbusModuleCfgUI) {
		LOG.info("Set ui to " + sc5MbusModuleCfgUI);
		LOG.info("Set UI primary address to " + primaryAddress.getValue());
		// The UI is seeded before the listener is attached, so this initial value does not trigger
		// a device write.
		sc5MbusModuleCfgUI.getPrimaryAddress().setValue(primaryAddress.getValue());
		sc5MbusModuleCfgUI.getPrimaryAddress().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				LOG.info(PRIMARY_ADDRESS_KEY + " new value is " + newValue);
				primaryAddress.set((int) newValue);
				// The device write happens only on a direct connection; otherwise only the local
				// property changes. The stored value is reset before the new record is written.
				if (myConn.isDirectConnection()){
					myConn.resetValue(PRIMARY_ADDRESS_CURRENT_CONN);
					// Sends a single record holding the new value, e.g. entering 5 writes 5 under
					// PRIMARY_ADDRESS_CURRENT_CONN.
					myConn.writeRecords(Arrays.asList(new IMbusRecord[]{new MbusRecord(new MbusKey(PRIMARY_ADDRESS_CURRENT_CONN), newValue)}));						
				}
			}
		});
		// The same seed-then-listen order as the primary address, but without any device write.
		sc5MbusModuleCfgUI.getSecondaryAddress().setValue(secondaryAddress.getValue());
		sc5MbusModuleCfgUI.getSecondaryAddress().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				LOG.info(SECONDARY_ADDRESS_KEY + " new value is " + newValue);
				LOG.info(NFC_IDENTIFICATION_NUMBER_KEY +" new value is " + newValue);
				LOG.info(OPTICAL_IDENTIFICATION_NUMBER_KEY +" new value is " + newValue);
				// One UI value drives three properties: entering 1234 sets the optical ID, the NFC
				// ID and the secondary address all to 1234.
				opticalIdentificationNumber.set((int) newValue);
				nFCIdentificationNumber.set((int) newValue);
				secondaryAddress.set((int) newValue);
			}
		});
		sc5MbusModuleCfgUI.getBaudRate().setValue(baudRate.getValue());
		// Keeps the UI control and baudRate in step in both directions; the same pattern follows
		// for each sensor field.
		sc5MbusModuleCfgUI.getBaudRate().bindBidirectional(baudRate);

		LOG.info("Set UI Hot Pipe Serial No. to " + hotPipeSerialNumber.getValue());
		sc5MbusModuleCfgUI.getHotPipeSerial().setValue(hotPipeSerialNumber.getValue());
		sc5MbusModuleCfgUI.getHotPipeSerial().bindBidirectional(hotPipeSerialNumber);;	
		
		LOG.info("Set UI Hot Pipe Coefficient R0 to " + hotPipeCoefficientR0.getValue());
		sc5MbusModuleCfgUI.getHotPipeR0().setValue(hotPipeCoefficientR0.getValue());
		sc5MbusModuleCfgUI.getHotPipeR0().bindBidirectional(hotPipeCoefficientR0);
		
		LOG.info("Set UI Hot Pipe Coefficient A to " + hotPipeCoefficientA.getValue());
		sc5MbusModuleCfgUI.getHotPipeA().setValue(hotPipeCoefficientA.getValue());
		sc5MbusModuleCfgUI.getHotPipeA().bindBidirectional(hotPipeCoefficientA);
		
		LOG.info("Set UI Hot Pipe Coefficient B to " + hotPipeCoefficientB.getValue());
		sc5MbusModuleCfgUI.getHotPipeB().setValue(hotPipeCoefficientB.getValue());
		sc5MbusModuleCfgUI.getHotPipeB().bindBidirectional(hotPipeCoefficientB);
		
		LOG.info("Set UI Cold Pipe Serial No. to " + coldPipeSerialNumber.getValue());
		sc5MbusModuleCfgUI.getColdPipeSerial().setValue(coldPipeSerialNumber.getValue());
		sc5MbusModuleCfgUI.getColdPipeSerial().bindBidirectional(coldPipeSerialNumber);;	
		
		LOG.info("Set UI Cold Pipe Coefficient R0 to " + coldPipeCoefficientR0.getValue());
		sc5MbusModuleCfgUI.getColdPipeR0().setValue(coldPipeCoefficientR0.getValue());
		sc5MbusModuleCfgUI.getColdPipeR0().bindBidirectional(coldPipeCoefficientR0);
		
		LOG.info("Set UI Cold Pipe Coefficient A to " + coldPipeCoefficientA.getValue());
		sc5MbusModuleCfgUI.getColdPipeA().setValue(coldPipeCoefficientA.getValue());
		sc5MbusModuleCfgUI.getColdPipeA().bindBidirectional(coldPipeCoefficientA);
		
		LOG.info("Set UI Cold Pipe Coefficient B to " + coldPipeCoefficientB.getValue());
		sc5MbusModuleCfgUI.getColdPipeB().setValue(coldPipeCoefficientB.getValue());
		sc5MbusModuleCfgUI.getColdPipeB().bindBidirectional(coldPipeCoefficientB);

		// The sensor serial numbers and coefficients are shown but cannot be edited in the UI.
		sc5MbusModuleCfgUI.getHotPipeSerial().setEditable(false);
		sc5MbusModuleCfgUI.getHotPipeR0().setEditable(false);
		sc5MbusModuleCfgUI.getHotPipeA().setEditable(false);
		sc5MbusModuleCfgUI.getHotPipeB().setEditable(false);
		sc5MbusModuleCfgUI.getColdPipeSerial().setEditable(false);
		sc5MbusModuleCfgUI.getColdPipeR0().setEditable(false);
		sc5MbusModuleCfgUI.getColdPipeA().setEditable(false);
		sc5MbusModuleCfgUI.getColdPipeB().setEditable(false);
		// Both sensor containers are shown only when the license edition matches and the status is
		// VALID.
		sc5MbusModuleCfgUI.getSensorParametersGb().visibleProperty().bind(prividexLicense);
		sc5MbusModuleCfgUI.getSensorParametersHbox().visibleProperty().bind(prividexLicense);
	}

	@Override
	public List<IoLine> getIoLines() {
		// Returns the internal list itself, so callers see the same four lines built in the
		// constructor.
		return this.ioLines;
	}

	@Override
	public String getError() {
		// Reports no error.
		return null;
	}
}
