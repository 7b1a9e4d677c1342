/*
 * JavaFX pane that shows SQ1 meter readings and error state. Fields carry @BoundMBusRecord keys
 * naming the M-Bus record each one displays. The constructor gets translators and then loads the
 * FXML layout. initialize(), the FXML controller hook, mirrors the set day into its field, binds
 * the status and error-flag properties, registers the pane with the data connection, and then sets
 * up the error views. The warning rules and their record keys are static and shared by every pane.
 */
package com.prividex.devices.sq1.osgi.info;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.util.WarningRulesUtilty;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedDateTime;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedExtendedDouble;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.SonSetDayField;
import com.prividex.fxcomponents.devices.MbusDeviceType;
import com.prividex.fxcomponents.devices.sq1.MbusFlowmeterModel;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1BatteryLow;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1EndOfLife;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1ErrorLast60Days;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Fraud;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Leakage;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1PipeBreak;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Qmax;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Radio;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1ReverseFlow;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1SystemError;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1ZeroFlow;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/sq1/osgi/info/views/SQ1DeviceDetails.fxml")
public class SQ1DeviceDetails extends AnchorPane {
	private static final Logger LOG = LoggerFactory.getLogger(SQ1DeviceDetails.class);

	@FXML
	@BoundMBusRecord("Volume-0-0-0-0")
	private QuantifiedExtendedDouble qdVolume;
	@FXML
	@BoundMBusRecord("Volume_AccumulationOfAbsIfNegative-0-0-0-0")
	private QuantifiedExtendedDouble qdBackflowVolume;
	@FXML
	@BoundMBusRecord("DeviceType-0-0-0-0")
	private MbusDeviceType qtDeviceType;
	@FXML
	@BoundMBusRecord("FlowmeterModel-0-0-0-0")
	private MbusFlowmeterModel qtFlowmeterModel;
	@FXML
	@BoundMBusRecord("Volume-0-0-1-0")
	private QuantifiedExtendedDouble qdVolumeAtSetDay;
	@FXML
	@BoundMBusRecord("IdentificationNumber-0-0-0-0")
	private QuantifiedLong qlIdNumModule;

	/**
	 * This is a plain property with no FXML control. Its date is copied into fSetDay by initialize
	 * and by the listener added there.
	 */
	@BoundMBusRecord("Date-0-0-1-0")
	private ObjectProperty<MbusDate> setDay = new SimpleObjectProperty<>();
	@FXML
	private SonSetDayField fSetDay;

	@FXML
	@BoundMBusRecord("Date-0-2-0-0")
	private QuantifiedDate qtComissioningDate;
	@FXML
	@BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
	private QuantifiedText qtFwVerMet;

	@FXML
	@BoundMBusRecord("DateAndTime-0-0-0-0")
	private QuantifiedDateTime qtDateAndTime;
	@FXML
	private NotificationButton nbErrorInfo;
	@FXML
	private SonErrorsListComponent errorsComponent;

	/**
	 * Bound in initialize to the Status record.
	 */
	private IntegerProperty status = new SimpleIntegerProperty();

	/**
	 * Bound in initialize to the ErrorFlags record.
	 */
	private LongProperty detailedErrors = new SimpleLongProperty();

	private SQ1DataConnection myConn;

	TranslatorFactoryService translatorFactory;
	/**
	 * Translator for this class. Its current bundle is used when loading the FXML.
	 */
	Translator t;
	private Translator wrnTranslator;
	
	FxUnitService unitService;

	/**
	 * The annotation gives the default text and the constant is the lookup key.
	 */
	@TranslationKey("No errors")
	public static final String NO_ERRORS = "key.noerrors";

	@TranslationKey("Errors detected: check the errors screen for more details")
	public static final String ERRORS_DETECTED = "key.errorsdetected";

	/**
	 * Built once when the class loads and shared by all instances. It holds 11 rules, used both
	 * for the initial error list and for each update.
	 */
	static List<MbusRecordRule<? extends TaskAlert>> rulesList = Stream.of(new WarningRuleSuperaqua1EndOfLife(),new WarningRuleSuperaqua1Fraud(),new WarningRuleSuperaqua1Leakage(),new WarningRuleSuperaqua1PipeBreak(),new WarningRuleSuperaqua1Qmax(), new WarningRuleSuperaqua1ReverseFlow(), new WarningRuleSuperaqua1SystemError(),new WarningRuleSuperaqua1BatteryLow(),new WarningRuleSuperaqua1Radio(),new WarningRuleSuperaqua1ZeroFlow(), new WarningRuleSuperaqua1ErrorLast60Days()).collect(Collectors.toList());

	static Set<String> rulesListKeys = new HashSet<String>();
	static {
		for (MbusRecordRule<? extends TaskAlert> r : rulesList) {
			for (IMbusKey k : ((WarningRuleOneBitComparison) r).getRuleMbusKeys()) {
				rulesListKeys.add(k.toString());
			}
		}
	}


	/**
	 * translatorFactory must be non-null because getTranslator is called on it. initialize() reads
	 * translatorFactory and myConn, so both must be set before it runs.
	 */
	public SQ1DeviceDetails(SQ1DataConnection dataConn, TranslatorFactoryService translatorFactory, FxUnitService unitService) {
		this.translatorFactory = translatorFactory;
		this.unitService = unitService;
		myConn = dataConn;
		t = translatorFactory.getTranslator(SQ1DeviceDetails.class);
		wrnTranslator = translatorFactory.getTranslator(WarningRuleSuperaqua1SystemError.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		// Copies a date already present when initialize runs, because the listener added below
		// fires only on later changes.
		if (setDay.getValue() != null) {
			fSetDay.setValue(setDay.getValue());
		}

		setDay.addListener(new ChangeListener<MbusDate>() {

			@Override
			public void changed(ObservableValue<? extends MbusDate> observable, MbusDate oldValue, MbusDate newValue) {
				// Null values are ignored, so the field keeps the last known date.
				if (newValue != null) {
					fSetDay.setValue(newValue);
				}
			}
		});

		// The backflow volume shows 0 until another value is set.
		qdBackflowVolume.setValue(0);
		
		qtDeviceType.setTranslatorFactory(translatorFactory);
		qtFlowmeterModel.setTranslatorFactory(translatorFactory);
		LOG.debug("Get M-Bus errors for : " + this);
		try {
			// Both binds share one try block, so if the first throws, the second is skipped. The
			// exception is printed and initialization still continues to register.
			myConn.bindProperty(status, this, Arrays.asList("Status-0-0-0-0"));
			myConn.bindProperty(detailedErrors, this, Arrays.asList("ErrorFlags-0-0-0-0"));

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Registers only after the status and error properties are bound.
		myConn.register(this);

		initializeErrorComponents();
	}

	/**
	 * Sets the digit count before applying the format and refreshing the value.
	 */
	private void defaultFormat(QuantifiedDouble f, String format, int digits) {
		f.setNumDigits(digits);
		defaultFormat(f, format);
	}

	private void defaultFormat(QuantifiedDouble f, String format) {
		f.setFormat(format);
		resetNumber(f);
	}

	/**
	 * Totalizers use format "0" with 9 digits.
	 */
	private void totalizerFormat(QuantifiedDouble f) {
		defaultFormat(f, "0", 9);
	}

	private void resetNumber(QuantifiedDouble f) {
		Number val = f.getValue();
		// Setting value+1 and then the original value forces two change events, so the display
		// redraws with the new format. For example, 5 becomes 6 and then 5 again. A null value
		// throws NullPointerException here.
		f.setValue(1d + val.doubleValue());
		f.setValue(val);
	}

	private void initializeErrorComponents() {
		// Runs later on the JavaFX application thread, after the current event finishes.
		Platform.runLater(() -> {
			nbErrorInfo.setAutoShow(false);
			nbErrorInfo.setUserRemovable(false);

			// Fills both views with the records currently held for the rule keys.
			errorsComponent.initialize(myConn.getRecords(rulesListKeys).values(), rulesList, translatorFactory);
			errorsComponent.enableGenericMode(true);
			// Register to ensure updates as data comes in.
			new WarningRulesUtilty(myConn) {
				// Each update re-reads the records for all rule keys and refreshes both the errors
				// list and the notification button.
				public void callUpdate() {
					Collection localRecords = myConn.getRecords(rulesListKeys).values();
					errorsComponent.updateErrorItems(localRecords, false);
					nbErrorInfo.updateErrorItems(localRecords, rulesList, translatorFactory);
				}
			}.register(rulesListKeys, this);
		});
	}

}
