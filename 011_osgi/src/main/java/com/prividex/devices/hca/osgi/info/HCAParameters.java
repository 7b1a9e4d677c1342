/*
 * Shows a parameters page for an HCA device as a JavaFX pane, started as an immediate OSGi
 * component that loads its FXML layout in activate. Values reach the page through properties
 * tagged with M-Bus record keys, and listeners attached in initialize turn them into texts,
 * tooltips, visibility changes and error notifications. User edits go back by writing records to
 * the HCADataConnection or resetting values on it. The error list is rebuilt by running six
 * warning rules over the manufacturer error flags and the status whenever either changes. The
 * set-day property and its date picker are kept in step through the shared localChange flag.
 */
package com.prividex.devices.hca.osgi.info;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.datetimeservice.DateTimeService;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fxcomponents.ErrorInfoItem;
import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonDatePicker;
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
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.Rule;
import com.prividex.tasks.api.rules.RulesEngine;
import com.prividex.tasks.hca.HCADeviceAccessRights;
import com.prividex.tasks.hca.HCAParametersStates;
import com.prividex.tasks.hca.warnings.WarningRuleHCABatteryLow;
import com.prividex.tasks.hca.warnings.WarningRuleHCAHandlingError;
import com.prividex.tasks.hca.warnings.WarningRuleHCAInvalidTimeClock;
import com.prividex.tasks.hca.warnings.WarningRuleHCAKeyTooLongClosed;
import com.prividex.tasks.hca.warnings.WarningRuleHCAMeasureError;
import com.prividex.tasks.hca.warnings.WarningRuleHCATemperatureOutOfRange;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercomp.warnings.WarningRuleSupercomPCounter1InFraud;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.Observable;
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
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the layout root and the page content at once, so getContent hands out the instance
 * itself.
 */
@TranslationKey(value = "com/prividex/devices/hca/osgi/info/views/HCAParameters.fxml")
@Component(immediate = true)
public class HCAParameters extends AnchorPane implements DeviceContent
{
	protected static final Logger LOG = LoggerFactory.getLogger(HCAParameters.class);
	/**
	 * All four references are mandatory and static, so the component is not activated until every
	 * one of them is bound, and these fields do not change while it is active.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private HCADataConnection myConn;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgLicense myLicense;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    DateTimeService deviceDateTimeService;
    
    @FXML
    private AnchorPane deviceDateTime;
    
    @BoundMBusRecord("FabricationNumber-0-0-0-0")
    @FXML
    private QuantifiedLong qlFabricationNumber;
    @BoundMBusRecord("Date-0-2-0-0")
    @FXML
    private QuantifiedDate qtCommissioningDate;
    @BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
    @FXML
    private QuantifiedText qtFwVerMet;
    @FXML
    private QuantifiedText qtCurrentMode;
    @FXML
    private QuantifiedText qtCurrentAccess;
    /**
     * Not shown directly: each value is looked up in HCADeviceAccessRights and displayed as
     * translated text in qtCurrentAccess.
     */
    @BoundMBusRecord("DeviceAccessRightLevel-0-0-0-0")
    private IntegerProperty currentAccess=new SimpleIntegerProperty();
    @BoundMBusRecord("OnTime-0-0-0-0")
    @FXML
    private QuantifiedInteger qiBatteryUseDuration;
    @FXML
    private QuantifiedText qtDeviceType;
    @FXML
    private QuantifiedText qtRemoteSensor;
    @FXML
	private SonDatePicker dpSetDay;
    @BoundMBusRecord("Date-0-0-1-0")
	private ObjectProperty<MbusDate> setDay=new SimpleObjectProperty<>();
    @BoundMBusRecord("Date-0-1-0-0")
    @FXML
    private QuantifiedDate qtDateOfLastFraud;
    @BoundMBusRecord("DurationOfTariff-0-1-0-0")
    @FXML
    private QuantifiedLong qlFraudDuration;
    @BoundMBusRecord("CumulationCounter-0-1-0-0")
    @FXML
    private QuantifiedLong qlFraudCounter;
    @FXML
    CheckBox cbResetSetDay;
    @FXML
    CheckBox cbSkipNextSetDay;
    /**
     * Any non-zero value means the next set day is skipped; the checkbox writes back only 1 or 0.
     */
    @BoundMBusRecord("DeviceSpecificValue0-0-0-0-0")
    private SimpleIntegerProperty qiSkipNextday =new SimpleIntegerProperty(0);
    @FXML
    CheckBox cbResetFraud;
    @FXML
    NotificationButton nbErrorInfo;
    @FXML
    GroupBox gbFraud;
    @FXML
    GroupBox gbDateTime;
    @FXML
    GroupBox gbSetDay;
    @FXML
    GroupBox gbDeviceErrors;
    @FXML
    Label lbSetDate;
    @FXML
    Label lbDateOfLastFraud;
    @FXML
    Label lbFraudDuration;
    @FXML
    Label lbFraudCounter;
    /**
     * Together with qlStatus, this feeds the rules engine; a change to either rebuilds the whole
     * error list from both values.
     */
    @BoundMBusRecord("ManufacturerErrorFlags-0-0-0-0")
    private LongProperty qlDetailedErrors=new SimpleLongProperty();
    @BoundMBusRecord("Status-0-0-0-0")
    private IntegerProperty qlStatus=new SimpleIntegerProperty();
    /**
     * One value is decoded three ways, into remote sensor state, operating mode and communication
     * type.
     */
    @BoundMBusRecord("StateOfParameterActivation-0-0-0-0")
    private LongProperty parametersState= new SimpleLongProperty();
    Translator translator;
    Translator translatorTaskLibrary;
	Translator wrnTranslator;
    /**
     * Each rule and the engine are created once in initialize and reused for every error update.
     */
    List<?extends Rule<IMbusRecord,TaskWarning>> rulesList;
    RulesEngine<IMbusRecord, ? extends TaskWarning> engine;
    /**
     * Always empty; it is passed to every engine.apply call.
     */
    Map<String,DeviceOption<?>>emptyOptions;
    /**
     * True only while the picker's range listener writes setDay, so the setDay listener ignores
     * that write and does not push the value back into the picker.
     */
    boolean localChange = false;
    /**
     * Hold the counter and duration shown before cbResetFraud was checked, so unchecking it can
     * restore them.
     */
    long fraudCounter = 0;
    long fraudDuration  = 0;
    
    /**
     * Written with an empty string value when cbResetSetDay is checked, and reset on the
     * connection when it is unchecked.
     */
    private static final String RESET_SET_DAY_KEY_STR = "_APP_RESET_SETDAY-0-0-20-0";

    @TranslationKey("Parameters")
    private static final String KEY_PARAMETERS = "key.parameters";
    
    @Activate
	public void activate(ComponentContext context) {
		// The translator must be set before loadFxml, because its current bundle is handed to the
		// loader.
		translator = translatorFactory.getTranslator(HCAParameters.class);
		translatorTaskLibrary = translatorFactory.getTranslator(HCAParametersStates.class);
		wrnTranslator = translatorFactory.getTranslator(WarningRuleSupercomPCounter1InFraud.class);
        FxUtils.loadFxml(HCAParameters.this, translator.getCurrentBundle());
    }
    
    @FXML
    public void initialize() {
    	deviceDateTime.getChildren().add(new DeviceDateTimeUIImpl(deviceDateTimeService));
    	// A change of time zone type replaces the date-time view with a new instance built from
    	// the service rather than updating the old one.
    	deviceDateTimeService.getTimeZoneTypeProperty().addListener(new ChangeListener<SonTimeZoneType>() {
			
			public void changed(ObservableValue<? extends SonTimeZoneType> observable, SonTimeZoneType oldValue,
					SonTimeZoneType newValue) {
				LOG.debug("Timezone set to "+(newValue));
                deviceDateTime.getChildren().clear();
				deviceDateTime.getChildren().add(new DeviceDateTimeUIImpl(deviceDateTimeService));
			}
		});
    	
        emptyOptions = new HashMap<String,DeviceOption<?>>();
        LOG.debug("Get M-Bus errors for : "+this);
    
		 // The collector's type witness requires each of the six rules to be a
		 // WarningRuleOneBitComparison.
		 rulesList = Stream.of(new WarningRuleHCABatteryLow(),
		                new WarningRuleHCAHandlingError(),
		                new WarningRuleHCAInvalidTimeClock(),
		                new WarningRuleHCAKeyTooLongClosed(),
		                new WarningRuleHCAMeasureError(),
		                new WarningRuleHCATemperatureOutOfRange())
		            .collect(Collectors.<WarningRuleOneBitComparison>toList());

		    // The list is cast to a raw List to satisfy the engine's generic parameters.
		    engine = new RulesEngine((List) rulesList);
		    
		    LOG.debug("Found "+rulesList.size()+" rules");
    
        // Duration text is made from hours converted to milliseconds; for example, 5 hours becomes
        // 18000000 ms before formatting, and a null value shows "---".
        qiBatteryUseDuration.addListener(new ChangeListener<Number>() {
       	 
			public void changed(ObservableValue<? extends Number> observable, Number oldValue,
					Number newValue) {
				// value is in hours
				String tText =(newValue==null)?"---":NotificationUtils.formatDuration(newValue.longValue()*3600000L);
				LOG.debug("Added tooltip with text : {}",tText);
				// The tooltip is set through runLater, so the control is changed on the FX
				// application thread whichever thread delivers the value.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						LOG.debug("Insert tooltip with text {} to control",tText);
						qiBatteryUseDuration.setTooltip(new Tooltip(tText));
					}
				});

			}
       	 
        });
        
        // Sets the starting text from the current value, because the listener below only reacts to
        // later changes. The translation key is the runtime class name with '$' turned into '.',
        // then a dot and the constant name; for example, class a.B$C with constant X gives
        // a.B.C.X.
        Enum<HCADeviceAccessRights> accessRight = HCADeviceAccessRights.fromIntegerValue(currentAccess.get());
                if(translatorTaskLibrary!=null) {
                	qtCurrentAccess.setText(translatorTaskLibrary.getString(accessRight.getClass().getName().replace("$", ".")+"."+accessRight.name()));
        }
        
        currentAccess.addListener(new ChangeListener<Number>() {

			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				int val = newValue.intValue();
				Enum<HCADeviceAccessRights> accessRight = HCADeviceAccessRights.fromIntegerValue(val);
				if(translatorTaskLibrary!=null) {
                	qtCurrentAccess.setText(translatorTaskLibrary.getString(accessRight.getClass().getName().replace("$", ".")+"."+accessRight.name()));
				}
			}
        	
        });
        
        parametersState.addListener(new ChangeListener<Number>() {

			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				int val = newValue.intValue();
        		HCAParametersStates.HCARemoteSensor sensorState = HCAParametersStates.HCARemoteSensor.fromIntegerValue(val);
                if(translatorTaskLibrary!=null) {
                	qtRemoteSensor.setText(translatorTaskLibrary.getString(sensorState));
                }
                
                HCAParametersStates.HCAOperatingMode operatingMode = HCAParametersStates.HCAOperatingMode.fromIntegerValue(val);
                // Mode-dependent controls are hidden only when the mode is STORAGE_NOT_MOUNTED and
                // shown in every other mode.
                setVisibleSpecifficUiElements(!operatingMode.equals(HCAParametersStates.HCAOperatingMode.STORAGE_NOT_MOUNTED));
                if(translatorTaskLibrary!=null) {
                	qtCurrentMode.setText(translatorTaskLibrary.getString(operatingMode));
                	// Moving the caret to the end and then home leaves the beginning of a long
                	// mode text in view.
                	qtCurrentMode.getInputField().end();
                	qtCurrentMode.getInputField().home();
                }
                
                HCAParametersStates.HCACommunicationType type = HCAParametersStates.HCACommunicationType.fromIntegerValue(val);
                if(translatorTaskLibrary!=null) {
                	qtDeviceType.setText(translatorTaskLibrary.getString(type));
                }
                // Each time the state changes, the fraud and set-day controls are hidden again
                // after the mode-based call. Only gbDeviceErrors and nbErrorInfo keep the
                // visibility chosen by operating mode.
                boolean setVisible=false;
                gbFraud.setVisible(setVisible);
                gbSetDay.setVisible(setVisible);
                lbSetDate.setVisible(setVisible);
                lbDateOfLastFraud.setVisible(setVisible);
                lbFraudDuration.setVisible(setVisible);
                lbFraudCounter.setVisible(setVisible);
                cbResetSetDay.setVisible(setVisible);
                cbSkipNextSetDay.setVisible(setVisible);
                cbResetFraud.setVisible(setVisible);
                dpSetDay.setVisible(setVisible);
                qtDateOfLastFraud.setVisible(setVisible);
                qlFraudDuration.setVisible(setVisible);
                qlFraudCounter.setVisible(setVisible);
			}
        	
        });
        
        cbResetFraud.selectedProperty().addListener(new ChangeListener<Boolean>() {

			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
  
					// Checking saves the displayed values and shows zeros, and unchecking puts the
					// saved values back; for example, counter 7 and duration 120 show as 0 and 0,
					// then return to 7 and 120.
					if(newValue) {
						fraudDuration = qlFraudDuration.getValue().longValue();
						fraudCounter = qlFraudCounter.getValue().longValue();
						qlFraudCounter.setValue(0);
						qlFraudDuration.setValue(0);
					}else {
						qlFraudCounter.setValue(fraudCounter);
						qlFraudDuration.setValue(fraudDuration);
					}
			}
        	
        });
        
        // The starting state is copied before the listeners are added, because they react only to
        // later changes.
        cbSkipNextSetDay.setSelected(qiSkipNextday.get()!=0);
        // Later values delivered by the connection are shown on the checkbox.
        qiSkipNextday.addListener((observable, oldValue, newValue) -> cbSkipNextSetDay.setSelected(newValue.intValue()!=0));
        cbSkipNextSetDay.selectedProperty().addListener(new ChangeListener<Boolean>() {

			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// The property is written only when it disagrees with the checkbox. A change
				// coming from the property therefore sets the checkbox, finds both equal and stops
				// instead of writing back.
				if((qiSkipNextday.get()!=0)!=newValue) {
					qiSkipNextday.setValue(newValue?1:0);
				}
			}
        	
        });
        
        try {
            // Binds currentAccess to its record key explicitly. A failure is only printed, and the
            // page keeps the property's default of 0.
            myConn.bindProperty(currentAccess, this, Arrays.asList((new String[]{"DeviceAccessRightLevel-0-0-0-0"})));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        addListenerForDatePicker(setDay, dpSetDay,cbResetSetDay);

        // With an empty dependency array, each binding is computed when first read and not
        // recomputed if the license changes later.
        BooleanBinding prividexLicense = Bindings.createBooleanBinding(() ->
                SonEdition.PRIVIDEX.equals(myLicense.getEdition() )&& myLicense.getStatus()==SonLicenseStatus.VALID ,new Observable[] {});
        BooleanBinding proLicense = Bindings.createBooleanBinding(() ->
                SonEdition.PROFESSIONAL.equals(myLicense.getEdition() )&& myLicense.getStatus()==SonLicenseStatus.VALID ,new Observable[] {});

        prividexLicense.or(proLicense);

        // The fabrication number is editable only under a valid PRIVIDEX edition license.
        qlFabricationNumber.editableProperty().bind(prividexLicense);
        addErrorInfoListeners();
        // Registration comes after every listener and binding is attached, so values set on the
        // properties from then on pass through them.
        myConn.register(this);
    }

    /**
     * Installs a placeholder empty error item, which the first change to the error flags or the
     * status clears.
     */
    private void addErrorInfoListeners() {
    	nbErrorInfo.setAutoShow(false);
        nbErrorInfo.setUserRemovable(false);
    	nbErrorInfo.addNotification(NotificationUtils.constructEmptyErrorItem(translatorFactory));
    	
        qlDetailedErrors.addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("DetailedErrors value changed to : "+newValue.longValue());
				// The clear is posted before the adds queued by addErrorInfo, and runLater runs
				// runnables in the order they are posted, so old items are gone before new ones
				// appear.
				Platform.runLater(new Runnable() {
					public void run() {
					    nbErrorInfo.clear();
						
					}
				});
				
                // Both keys are evaluated on each change, so the list always reflects the
                // manufacturer flags and the status together.
                addErrorInfo("ManufacturerErrorFlags-0-0-0-0", newValue.longValue());
                addErrorInfo("Status-0-0-0-0", qlStatus.getValue().intValue());
            }
            
        });
 
        qlStatus.addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                LOG.debug("Status value changed to : "+newValue.intValue());
				Platform.runLater(new Runnable() {
					public void run() {
			            nbErrorInfo.clear();
						
					}
				});
                addErrorInfo("ManufacturerErrorFlags-0-0-0-0", qlDetailedErrors.getValue());
                addErrorInfo("Status-0-0-0-0", newValue.intValue());
            }
            
        });
    }
    /**
     * Wraps the value in a record under the given key and runs every rule on it with no options.
     * Each warning returned becomes an ErrorInfoItem added on the FX thread; if none are returned,
     * nothing is added.
     */
    private void addErrorInfo(String mbusKey, long error)
    {
        IMbusRecord r = new MbusRecord(new MbusKey(mbusKey), error);
        for (Tuple<String, ? extends TaskWarning> tuple : engine.apply(r, emptyOptions)) {
            LOG.debug("adding error info for : "+mbusKey+" with error value: "+error+ " task: "+tuple.getLeft());
			Platform.runLater(new Runnable() {
				public void run() {
					LOG.debug("Add warning note for : "+tuple.getRight().getMessageKey());
					ErrorInfoItem tile = NotificationUtils.constructErrorItem(tuple.getRight(),translatorFactory);

			        nbErrorInfo.addNotification(tile);
				}
			});

        }
    }

    /**
     * Links the device date, the picker and the reset checkbox. Device values set the picker,
     * picker edits set the date, and the checkbox state writes or resets the reset record.
     */
    private void addListenerForDatePicker(ObjectProperty<MbusDate> sd, SonDatePicker dp, CheckBox cb) {
        sd.addListener(
                new ChangeListener<MbusDate>() {
                	// These fields shadow the outer dpSetDay and cbResetSetDay. Anonymous classes
                	// take no constructor arguments, so setSelector fills the fields and returns
                	// the listener for addListener.
                	private SonDatePicker dpSetDay;
                	private CheckBox cbReset;

                    public void changed(ObservableValue<? extends MbusDate> arg0, MbusDate oldVal, MbusDate newVal) {
                    	// Null values are ignored, and so are the listener's own writes made while
                    	// localChange is true.
                    	if(newVal!=null&&!localChange) {
                    		Calendar cal = Calendar.getInstance();
                    		cal.setTime(newVal);
                    		// only day and month matter; the picker works on a fixed reference year,
                    		// so February 29 is shown as February 28
                    		LocalDate ld = MonthDay.of(cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE)).atYear(2018);
                           // Setting both ends of the range to the same day turns the range into a
                           // single chosen day.
                           dpSetDay.getRange().setIniDate(ld);
                           dpSetDay.getRange().setEndDate(ld);
                           // When isSameDayMonth returns true against the connection's old value,
                           // the reset checkbox is disabled and cleared; otherwise it is enabled
                           // and checked. A missing old record is passed as null.
                           IMbusRecord oldRecord = myConn.getOldValue(new MbusKey("Date-0-0-1-0"));
                           boolean isSame = NotificationUtils.isSameDayMonth(newVal,oldRecord!=null?oldRecord.getValueAsDate():null);
                           cbReset.setDisable(isSame);
                           cbReset.selectedProperty().set(!isSame);
                    	}
                    }
                    public ChangeListener<? super MbusDate> setSelector(SonDatePicker dpa, CheckBox cb) {
                    	dpSetDay =dpa;
                    	cbReset=cb;
                    	return this;
                    }
                }.setSelector(dp,cb));
        dp.getRange().addListener(new ChangeListener<String>() {
        	private ObjectProperty<MbusDate> setDay;
        	private SonDatePicker dpSetDay;
        	private CheckBox cbReset;

			// Handles picker edits and writes the chosen day back into setDay.
			public void changed(ObservableValue<? extends String> arg0, String oldVal, String newVal) {
				Calendar cal = Calendar.getInstance();
				// While setDay holds no date yet, the current year is used.
				if (setDay.get() != null) {
					cal.setTime(setDay.get());
				}
				// Set before setDay is written, so the setDay listener above skips this change.
				localChange = true;
				
				// The picker holds dates in the reference year. Shifting by the year of the stored
				// date keeps the device's year and takes only day and month from the picker, at
				// local midnight.
				setDay.set(new MbusDate(dpSetDay.getRange().getIniDate().plusYears(cal.get( Calendar.YEAR)-2018).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
				// For example, with a stored date in year Y, the picker's reference-year date is
				// moved by Y minus 2018 years, keeping the picker's day and month.
				IMbusRecord oldRecord = myConn.getOldValue(new MbusKey("Date-0-0-1-0"));
				
		        boolean isSame = NotificationUtils.isSameDayMonth(setDay.get(),oldRecord!=null?oldRecord.getValueAsDate():null);
		        
		        // The editor text is refreshed so that it shows the newly written date.
		        dpSetDay.forceUpdateEditorText();
		        
		        cbReset.setDisable(isSame);
		        cbReset.selectedProperty().set(!isSame);
		        
				// Cleared only at the end. An exception in the steps above would leave it true,
				// and later device dates would then be ignored.
				localChange = false;
				
				
			}

			// Fills the shadowing fields, as setSelector does above.
			public ChangeListener<String> setDate(ObjectProperty<MbusDate> setDay, SonDatePicker dp, CheckBox cb) {
				this.setDay=setDay;
				dpSetDay=dp;
				cbReset=cb;
				return this;
			}
        	
        }.setDate(sd,dp,cb));
        // Both date listeners set this checkbox, so a day-month change also writes or resets the
        // reset record through this listener.
        cb.selectedProperty().addListener(new ChangeListener<Boolean>() {
        
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue) {
                    Collection<IMbusRecord> recList = new ArrayList<IMbusRecord>();
                    recList.add(new MbusRecord(new MbusKey(RESET_SET_DAY_KEY_STR),""));
                    myConn.writeRecords(recList);
				}else {
					myConn.resetValue(RESET_SET_DAY_KEY_STR);
				}
			}

			public ChangeListener<? super Boolean> setSelector() {
				return this;
			}
        	
        }.setSelector());

    }



     /**
     * DeviceContent
     */
    public String getName() {
        // Returns an empty name until activate has created the translator.
        return translator!=null?translator.getString(KEY_PARAMETERS):"";
    }

    public Node getContent() {
        return this;
    }

    @Override
    public int getWeight() {
        return 10;
    }
    
    /**
     * Shows or hides the fraud, set-day and device-error controls together; it is called with
     * false only for STORAGE_NOT_MOUNTED mode.
     */
    private void setVisibleSpecifficUiElements(boolean isVisible){
        gbFraud.setVisible(isVisible);
        gbSetDay.setVisible(isVisible);
        gbDeviceErrors.setVisible(isVisible);
        lbSetDate.setVisible(isVisible);
        lbDateOfLastFraud.setVisible(isVisible);
        lbFraudDuration.setVisible(isVisible);
        lbFraudCounter.setVisible(isVisible);
        nbErrorInfo.setVisible(isVisible);
        cbResetSetDay.setVisible(isVisible);
        cbSkipNextSetDay.setVisible(isVisible);
        cbResetFraud.setVisible(isVisible);
        dpSetDay.setVisible(isVisible);
        qtDateOfLastFraud.setVisible(isVisible);
        qlFraudDuration.setVisible(isVisible);
        qlFraudCounter.setVisible(isVisible);
    }
}
