/*
 * Shows and edits one SupercomP device's parameters as a JavaFX pane that is also an OSGi
 * component and a device content page. Activation gets the translator service from the bundle
 * context and loads the FXML view, and initialize then wires the controls. It adds the device
 * date-time view, links the set-day record to a date picker and a reset checkbox, makes the
 * fabrication and identification numbers editable by license, registers the pane with the data
 * connection, and starts the errors display. The localChange flag is shared by the date listeners
 * so that a date picked in the UI is not written back into the picker.
 */
package com.prividex.devices.supercomp.osgi.info;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.datetimeservice.DateTimeService;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonDatePicker;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.datetime.DeviceDateTimeUIImpl;
import com.prividex.fxcomponents.datetime.SonTimeZoneType;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.MbusDate;
import com.prividex.prog000.device.screen.DeviceContent;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter1Frauded;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter1InFraud;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter1Reversal;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter2Frauded;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter2InFraud;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter2Reversal;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPInstallMode;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPSlave1DecodeError;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPSlave1NoResponse;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPSlave2DecodeError;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPSlave2NoResponse;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPStorageMode;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPWiredMbusPower;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/supercomp/osgi/info/views/SupercomPParameters.fxml")
@Component(immediate = true)
public class SupercomPParameters extends AnchorPane implements DeviceContent {

    protected final static Logger LOG = LoggerFactory.getLogger(SupercomPParameters.class);

    /**
     * Mandatory static references: Declarative Services activates the component only after all
     * three services are bound, and reactivates it if a bound service is replaced, so the fields
     * are non-null in activate and initialize.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SupercomPDataConnection myConn;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgLicense myLicense;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    DateTimeService deviceDateTimeService;

    /**
     * Fetched by hand in activate rather than injected, and later passed to the errors display.
     */
    private TranslatorFactoryService translatorFactory;
    /**
     * Stays null until activate runs, so getName falls back to the raw key before then.
     */
    private Translator translator = null;

    @TranslationKey("No errors")
    public final static String NO_ERRORS_KEY = "key.noErrors";
    
    /**
     * Key of the record written when the reset checkbox is ticked and reset when it is cleared.
     */
    private final static String RESET_SET_DAY_KEY_STR = "_APP_RESET_SETDAY-0-0-20-0";
    /**
     * Key of the set-day record, also used to fetch that record's previous value from the
     * connection for comparison.
     */
    private final static String SET_DAY_KEY_STR = "Date-0-0-20-0";

    // Static parameters and settings
    @BoundMBusRecord("FabricationNumber-0-0-0-0")
    @FXML
    private QuantifiedLong qlFabNumber;

    @BoundMBusRecord("IdentificationNumber-0-0-0-0")
    @FXML
    private QuantifiedLong qlIdNumber;

    @BoundMBusRecord("Status-0-0-0-0")
    @FXML
    private QuantifiedLong qtStatus;

    @BoundMBusRecord("ErrorFlags-0-0-0-0")
    @FXML
    private QuantifiedLong qtFlags;

    @BoundMBusRecord("ErrorFlags-0-1-0-0")
    @FXML
    private QuantifiedLong qtSystemErrors;

    @FXML
    private SonDatePicker dpSetDay;

    /**
     * Not an FXML control; addListenerForDatePicker keeps it and dpSetDay in step.
     */
    @BoundMBusRecord(SET_DAY_KEY_STR)
    private ObjectProperty<MbusDate> setDay = new SimpleObjectProperty<MbusDate>();

    @FXML
    private CheckBox cbResetSetDay;

    @BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
    @FXML
    private QuantifiedText qtFwVersion;

    @BoundMBusRecord("OperatingTimeBattery-0-0-0-0")
    @FXML
    private QuantifiedInteger qiOperatingHours;

    @BoundMBusRecord("NumberOfTimesTheMeterWasStopped-0-0-0-0")
    @FXML
    private QuantifiedInteger qiResetCounter;

    @FXML
    SonErrorsListComponent errorsComponent;

    @FXML
    private NotificationButton nbErrorInfo;

    @FXML
    private AnchorPane deviceDateTime;
    
    @BoundMBusRecord("IdentificationNumber-1-0-0-0")
    private LongProperty in1IdNumber = new SimpleLongProperty();
    
    @BoundMBusRecord("IdentificationNumber-2-0-0-0")
    private LongProperty in2IdNumber = new SimpleLongProperty();
    
    @BoundMBusRecord("DeviceSpecificValue4-0-2-0-0")
    private IntegerProperty slave1shortRec0 = new SimpleIntegerProperty();

    @BoundMBusRecord("DeviceSpecificValue4-0-3-0-0")
    private IntegerProperty slave2shortRec0 = new SimpleIntegerProperty();

    @BoundMBusRecord("DeviceSpecificValue4-0-5-0-0")
    private IntegerProperty slave1longRec0 = new SimpleIntegerProperty();

    @BoundMBusRecord("DeviceSpecificValue4-0-6-0-0")
    private IntegerProperty slave2longRec0 = new SimpleIntegerProperty();
    
    /**
     * Raised by the picker's range listener while it writes setDay, so the setDay listener skips
     * echoing that value back into the picker.
     */
    boolean localChange = false;

    /**
     * Static, so one list of warning rules is shared by every instance and handed to the
     * notification button strategy.
     */
    static List<MbusRecordRule<? extends TaskAlert>> notificationButtonRules = Stream
	    .of(  new WarningRuleSupercomPCounter1Frauded()
		, new WarningRuleSupercomPCounter2Frauded()
		, new WarningRuleSupercomPCounter1InFraud()
		, new WarningRuleSupercomPCounter2InFraud()
		, new WarningRuleSupercomPCounter1Reversal()
		, new WarningRuleSupercomPCounter2Reversal()
		, new WarningRuleSupercomPInstallMode()
		, new WarningRuleSupercomPSlave1DecodeError()
		, new WarningRuleSupercomPSlave2DecodeError()
		, new WarningRuleSupercomPSlave1NoResponse()
		, new WarningRuleSupercomPSlave2NoResponse()
		, new WarningRuleSupercomPStorageMode()
		, new WarningRuleSupercomPWiredMbusPower()
	    ).collect(Collectors.toList());

    @Activate
    public void activate(ComponentContext context) {
	// The translator factory is looked up through this bundle's context rather than by a component
	// reference.
	final BundleContext bc = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
	final ServiceReference<?> sr = bc.getServiceReference(TranslatorFactoryService.class.getName());
	translatorFactory = (TranslatorFactoryService) bc.getService(sr);
	translator = translatorFactory
		.getTranslator(SupercomPParameters.class);
	// Needs translator set first, because its current bundle supplies the view's resource strings.
	FxUtils.loadFxml(this, translator.getCurrentBundle());
    }

    @FXML
    public void initialize() {
	deviceDateTime.getChildren().add(new DeviceDateTimeUIImpl(deviceDateTimeService));
	// A time zone type change replaces the date-time view with a new one instead of updating it in
	// place.
	deviceDateTimeService.getTimeZoneTypeProperty().addListener(new ChangeListener<SonTimeZoneType>() {
	    @Override
	    public void changed(ObservableValue<? extends SonTimeZoneType> observable, SonTimeZoneType oldValue, SonTimeZoneType newValue) {
		    LOG.debug("Timezone set to " + newValue);
		    deviceDateTime.getChildren().clear();
		    deviceDateTime.getChildren().add(new DeviceDateTimeUIImpl(deviceDateTimeService));
	    }
	});
	qiOperatingHours.addListener(new ChangeListener<Number>() {
	    @Override
	    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
		    // Operating hours are turned into milliseconds for formatting: 5 hours gives 5 ×
		    // 3600000 = 18000000 ms; a null value shows "---".
		    final String tText = newValue == null ? "---"
			    : NotificationUtils.formatDuration(newValue.longValue() * 3600000L);
		    LOG.debug("Added tooltip with text : {}", tText);
		    // The tooltip is set on the JavaFX application thread rather than on the thread that
		    // reported the change.
		    Platform.runLater(new Runnable() {
		        @Override
		        public void run() {
		    	LOG.debug("Insert tooltip with text {} to control", tText);
		    	qiOperatingHours.setTooltip(new Tooltip(tText));
		        }
		    });
	    }
	});
	addListenerForDatePicker(setDay, dpSetDay, cbResetSetDay);
	// The license bindings are computed once, because they list no dependencies, so later license
	// changes are not picked up. The fabrication number needs a valid Prividex license, while the
	// identification number also accepts Professional.
	BooleanBinding prividexLicense = Bindings.createBooleanBinding(() -> {
	    return SonEdition.PRIVIDEX.equals(myLicense.getEdition()) && myLicense.getStatus() == SonLicenseStatus.VALID; }
	);
	BooleanBinding proLicense = Bindings.createBooleanBinding(() -> { 
	    return SonEdition.PROFESSIONAL.equals(myLicense.getEdition()) && myLicense.getStatus() == SonLicenseStatus.VALID; }
	);
	BooleanBinding stxOrProLicense = prividexLicense.or(proLicense);
	qlFabNumber.editableProperty().bind(prividexLicense);
	qlIdNumber.editableProperty().bind(stxOrProLicense);
	
	// Registers the pane with the connection before the errors display is initialised against the
	// same connection.
	myConn.register(this);
	// The notification button is driven by notificationButtonRules, and the error list uses the
	// default strategy.
	new SupercomPErrorsDisplay(
				new SupercomPErrorsDisplayStrategies.CustomButtonRulesStrategy(nbErrorInfo,
									       notificationButtonRules),
				new SupercomPErrorsDisplayStrategies.DefaultErrorListStrategy(errorsComponent),
				translatorFactory, true
	).initialize(myConn);
    }

    /**
     * Adds three listeners: setDay to picker, picker to setDay, and checkbox to reset record. The
     * checkbox is ticked only when the set day differs in day or month from the connection's
     * previous value.
     */
    protected void addListenerForDatePicker(final ObjectProperty<MbusDate> sd, SonDatePicker dp, CheckBox cb) {
	    sd.addListener(new ChangeListener<MbusDate>() {
		// These fields shadow the outer dpSetDay and cbResetSetDay; setSelector fills them and
		// returns this, so the listener is built and configured in one expression.
		private SonDatePicker dpSetDay;
		private CheckBox cbReset;

	        @Override
	        public void changed(ObservableValue<? extends MbusDate> observable, MbusDate oldValue, MbusDate newValue) {
		    // Null values and changes caused by the picker's own listener are ignored.
		    if (newValue != null && !localChange) {
        		Calendar cal = Calendar.getInstance();
        		cal.setTime(newValue);
        		// The picker only handles day and month; 2018 is used as a fixed reference year, so
        		// February 29 is shown as February 28.
        		LocalDate ld = MonthDay.of(cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH)).atYear(2018);
        		// Setting both ends of the range to one date makes the picker show a single day.
        		dpSetDay.getRange().setIniDate(ld);
        		dpSetDay.getRange().setEndDate(ld);
        		// With an old value of March 5 and a new one of March 5, isSame is true, so the
        		// checkbox is disabled and cleared; with March 6 it is enabled and ticked.
        		IMbusRecord oldRecord = myConn.getOldValue(new MbusKey(SET_DAY_KEY_STR));
                        boolean isSame = NotificationUtils.isSameDayMonth(newValue
                        	, oldRecord != null ? oldRecord.getValueAsDate() : null);
                	cbReset.setDisable(isSame);
                	// Changing the selection fires the checkbox listener below, which writes or
                	// resets the reset record.
                	cbReset.selectedProperty().set(!isSame);
		    }
	        }
	        public ChangeListener<? super MbusDate> setSelector(SonDatePicker dpa,
	        	CheckBox cb) {
	    		dpSetDay = dpa;
	    		cbReset = cb;
	    		return this;
	        }

	    }.setSelector(dp, cb));
	    // Runs when the picker's range changes and writes the picked date into setDay.
	    dp.getRange().addListener(new ChangeListener<String>() {
		private ObjectProperty<MbusDate> setDay;
		private SonDatePicker dpSetDay;
		private CheckBox cbReset;

	        @Override
	        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		    // While setDay holds no date yet, the current year is used.
		    Calendar cal = Calendar.getInstance();
		    if (setDay.get() != null) {
		        cal.setTime(setDay.get());
		    }
		    // Set before setDay.set and cleared at the end, so the setDay listener ignores this
		    // write.
		    localChange = true;
	    
		    // Moves the picked 2018 date back to the year of the current value and converts its
		    // local midnight to milliseconds.
		    setDay.set(new MbusDate(dpSetDay.getRange().getIniDate().plusYears(cal.get(Calendar.YEAR)-2018).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
		    IMbusRecord oldRecord = myConn.getOldValue(new MbusKey(SET_DAY_KEY_STR));
		    // Same comparison as the setDay listener: the checkbox is ticked only when the day or
		    // month differs from the connection's previous value.
		    boolean isSame = NotificationUtils.isSameDayMonth(setDay.get()
			    	, oldRecord != null ? oldRecord.getValueAsDate() : null);
    	    		dpSetDay.forceUpdateEditorText();
	    	    	cbReset.setDisable(isSame);
	    		cbReset.selectedProperty().set(!isSame);
	    		localChange = false;
	        }
	        // Fills the shadowing fields and returns this, like setSelector above.
	        public ChangeListener<String> setDate(ObjectProperty<MbusDate> setDay, SonDatePicker dp,
	        	CheckBox cb) {
	    		this.setDay = setDay;
	    		dpSetDay = dp;
	    		cbReset = cb;
	    		return this;
	        }
	    }.setDate(sd, dp, cb));
	    // Ticked writes one record with the reset key and an empty value; cleared asks the
	    // connection to reset that key's value.
	    cb.selectedProperty().addListener(new ChangeListener<Boolean>() {
	
	        @Override
	        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
	            if (newValue) {
	        	Collection<IMbusRecord> recList = new ArrayList<IMbusRecord>();
	        	recList.add(new MbusRecord(new MbusKey(RESET_SET_DAY_KEY_STR), ""));
	        	myConn.writeRecords(recList);
	            } else myConn.resetValue(RESET_SET_DAY_KEY_STR);
	        }
	        // Only returns this; this listener keeps no fields of its own.
	        public ChangeListener<? super Boolean> setSelector() {
	    		return this;
	        }
	    }.setSelector());

    }

    /**
     * Falls back to the untranslated key when activate has not yet created the translator.
     */
    @Override
    public String getName() {
	return (translator != null) ? translator.getString(KEY_PARAMETERS)
		: KEY_PARAMETERS;
    }

    @Override
    public Node getContent() {
	return this;
    }

    @Override
    public int getWeight() {
	return 1000;
    }

    @TranslationKey("Parameters")
    final static String KEY_PARAMETERS = "key.parametersSupercomP";

}
