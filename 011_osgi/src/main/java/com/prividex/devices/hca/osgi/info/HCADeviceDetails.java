/*
 * A JavaFX panel that shows the identification, readings, set-day data and warnings of an HCA
 * device. The constructor gets the translators and loads the FXML layout into this pane.
 * initialize then attaches listeners and binds four number properties to M-Bus records through the
 * data connection before registering the panel with it. A change of operating mode updates the
 * mode text and shows or hides the reading, set-day and error parts, and the interface type sets
 * the device type text. A change of status or error flags rebuilds the warnings on the
 * notification button by running six warning rules over both values.
 */
package com.prividex.devices.hca.osgi.info;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fxcomponents.ErrorInfoItem;
import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedDateTime;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonSetDayField;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.Rule;
import com.prividex.tasks.api.rules.RulesEngine;
import com.prividex.tasks.hca.HCAParametersStates;
import com.prividex.tasks.hca.HCAType;
import com.prividex.tasks.hca.warnings.WarningRuleHCABatteryLow;
import com.prividex.tasks.hca.warnings.WarningRuleHCAHandlingError;
import com.prividex.tasks.hca.warnings.WarningRuleHCAInvalidTimeClock;
import com.prividex.tasks.hca.warnings.WarningRuleHCAKeyTooLongClosed;
import com.prividex.tasks.hca.warnings.WarningRuleHCAMeasureError;
import com.prividex.tasks.hca.warnings.WarningRuleHCATemperatureOutOfRange;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/hca/osgi/info/views/HCADeviceDetails.fxml")
public class HCADeviceDetails extends AnchorPane {
	private static final Logger LOG = LoggerFactory.getLogger(HCADeviceDetails.class);
	
	/**
	 * Fields annotated with BoundMBusRecord name the M-Bus record each one displays; fields
	 * without it, such as operating mode and device type, are filled by the listeners in
	 * initialize.
	 */
	@BoundMBusRecord("FabricationNumber-0-0-0-0")
	@FXML
	private QuantifiedLong qlFabricationNumber;
	@BoundMBusRecord("Date-0-2-0-0")
	@FXML
	private QuantifiedDate qtCommissioningDate;
	@BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
	@FXML
	private QuantifiedText qtFwVerMet;
	@BoundMBusRecord("DateAndTime-0-0-0-0")
	@FXML
	private QuantifiedDateTime qtDateAndTime;
	@FXML
	private QuantifiedText qtOperatingMode;
	@FXML
	private QuantifiedText qtDeviceType;
	@BoundMBusRecord("HeatCostAllocator-0-0-0-0")
	@FXML
	private QuantifiedText qtTotalizer;
	@BoundMBusRecord("ExternalTemperature-0-0-0-0")
	@FXML
	private QuantifiedText qtAmbientTemperature;
	@BoundMBusRecord("FlowTemperature-0-0-0-0")
	@FXML
	private QuantifiedText qtRadiaTemperature;
	@BoundMBusRecord("HeatCostAllocator-0-0-1-0")
	@FXML
	private QuantifiedText qtTotalizeratsetday;
	@FXML
	private SonSetDayField fSetDay;
	/**
	 * Not an FXML control: it holds the set-day date, and initialize copies each non-null value
	 * into fSetDay.
	 */
	@BoundMBusRecord("Date-0-0-1-0")
	private ObjectProperty<MbusDate> setDay = new SimpleObjectProperty<MbusDate>();
	

	@FXML
	private NotificationButton nbErrorInfo;
	@FXML
	GroupBox gbVlalues;
	@FXML
	GroupBox gbSetDay;
	@FXML
	GroupBox gbErrors;
	@FXML
	Label lbTotalizer;
	@FXML
	Label lbAmbienTemperature;
	@FXML
	Label lbRadiatorTemperature;
	@FXML
	Label lbSetDay;
	@FXML
	Label lbTotalizerSetDay;
	
	/**
	 * These four properties are bound to records in initialize rather than by annotation; their
	 * listeners drive the mode text, visibility, device type and warnings.
	 */
	private IntegerProperty status = new SimpleIntegerProperty();
	private LongProperty detailedErrors = new SimpleLongProperty();
	private LongProperty parametersStates = new SimpleLongProperty();
	private IntegerProperty comunicationModuleType = new SimpleIntegerProperty();
	private HCADataConnection myConn;

	TranslatorFactoryService translatorFactory;
	Translator t;
	private Translator wrnTranslator;
	/**
	 * Stays empty, so the warning rules are applied without device options.
	 */
	Map<String, DeviceOption<?>> emptyOptions;
	List<? extends Rule<IMbusRecord,TaskWarning>> rulesList;
	RulesEngine<IMbusRecord, ? extends TaskWarning> engine; 
	FxUnitService unitService;
	SimpleDateFormat setDayFormat = new SimpleDateFormat("dd.MM");
	@TranslationKey("Errors detected: check the errors screen for more details")
	public final static String ERRORS_DETECTED = "key.errorsdetected";
	Translator translatorTaskLibrary;
	
	/**
	 * The translators are assigned before loadFxml so that they are set before the layout is
	 * loaded and before initialize reads translatorTaskLibrary; unitService is only stored and may
	 * be null.
	 */
	public HCADeviceDetails(HCADataConnection dataConn, TranslatorFactoryService translatorFactory, FxUnitService unitService) {
		this.translatorFactory = translatorFactory;
		this.unitService = unitService;
		myConn = dataConn;
		t = translatorFactory.getTranslator(HCADeviceDetails.class);
		wrnTranslator = translatorFactory.getTranslator(WarningRuleHCATemperatureOutOfRange.class);
		translatorTaskLibrary = translatorFactory.getTranslator(HCAParametersStates.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());
		
	}
	
	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		// Starts with the values, set day and errors hidden, before any binding; they are shown
		// only once parametersStates changes to a mode other than storage.
		setVisisbleSpecifficUiElements(false);
		comunicationModuleType.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable,
					Number oldValue, Number newValue) {

				// Runs only on a change, so the device type text stays unset until the interface
				// type value changes.
				HCAType deviceType = HCAType.fromIntegerValue(newValue
						.intValue());
				if (translatorTaskLibrary != null) {
					qtDeviceType.setText(translatorTaskLibrary
							.getString(deviceType));
				}
			}
		});
		// Copies any date already present before the listener is attached, and the listener copies
		// later non-null dates; a null date leaves the field showing the last value.
		if (setDay.getValue() != null) {
			fSetDay.setValue(setDay.getValue());
		}
		setDay.addListener(new ChangeListener<MbusDate>() {
			@Override
			public void changed(
					ObservableValue<? extends MbusDate> observable,
					MbusDate oldValue, MbusDate newValue) {
				if (newValue != null) {
					fSetDay.setValue(newValue);
				}
			}
		});
		// Shows the mode for the property's current value, which is the default 0 before binding;
		// this first call does not change visibility, and only the listener below does.
		HCAParametersStates.HCAOperatingMode paramStates = HCAParametersStates.HCAOperatingMode.fromIntegerValue(parametersStates.intValue());
		if(translatorTaskLibrary!=null) {
			qtOperatingMode.setText(translatorTaskLibrary.getString(paramStates));
			// Moving the caret to the end and back to the start leaves the beginning of a long
			// mode text in view.
			qtOperatingMode.getInputField().end();
			qtOperatingMode.getInputField().home();
		}
		
		parametersStates.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable,
					Number oldValue, Number newValue) {
				HCAParametersStates.HCAOperatingMode opMode = HCAParametersStates.HCAOperatingMode.fromIntegerValue(newValue.intValue());
				if(translatorTaskLibrary!=null) {
					qtOperatingMode.setText(translatorTaskLibrary.getString(opMode));
					qtOperatingMode.getInputField().end();
					qtOperatingMode.getInputField().home();
					// values, set day and errors are hidden while the device is in storage mode
					setVisisbleSpecifficUiElements(!opMode.equals(HCAParametersStates.HCAOperatingMode.STORAGE_NOT_MOUNTED));
				}
			}
		});
		emptyOptions = new HashMap<>();
		LOG.debug("Get M-Bus errors for : " + this);
		LOG.debug("Get M-Bus errors for : " + this);
		// The engine applies all six rules to each record passed to addErrorInfo.
		rulesList = Stream.of(
				new WarningRuleHCABatteryLow(),
				new WarningRuleHCAHandlingError(),
				new WarningRuleHCAInvalidTimeClock(),
				new WarningRuleHCAKeyTooLongClosed(),
				new WarningRuleHCAMeasureError(),
				new WarningRuleHCATemperatureOutOfRange()).collect(Collectors.toList());
		
		engine = new RulesEngine<>(rulesList);
		LOG.debug("Found " + rulesList.size() + " rules");
		// All four bindings share one try block, so if one throws, the bindings after it are
		// skipped and the exception is only printed.
		try {
			myConn.bindProperty(status,this, Arrays.asList(new String[] {"Status-0-0-0-0"}));
			myConn.bindProperty(detailedErrors,this, Arrays.asList(new String[] {"ManufacturerErrorFlags-0-0-0-0"}));
			myConn.bindProperty(parametersStates,this, Arrays.asList(new String[] {"StateOfParameterActivation-0-0-0-0"}));
			myConn.bindProperty(comunicationModuleType,this, Arrays.asList(new String[] {"InterfaceType-0-0-0-0"}));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// The listeners are attached before register is called, so changes that arrive once the
		// panel is registered reach them.
		addErrorInfoListeners();
		myConn.register(this);
	}

	
	
	  private void addErrorInfoListeners() {
	        // The button starts with one empty error item, which the first change of status or
	        // error flags clears.
	        nbErrorInfo.setAutoShow(false);
	        nbErrorInfo.setUserRemovable(false);
	        nbErrorInfo.addNotification(NotificationUtils
	                .constructEmptyErrorItem(translatorFactory));
	        // Each change queues a clear on the FX thread and then evaluates both values. runLater
	        // runs tasks in the order they were submitted, so the clear happens before the new
	        // tiles are added. Example: the flags change to 4 while status is 0; both records go
	        // through the rules, and one tile is queued for each returned warning.
	        detailedErrors.addListener(new ChangeListener<Number>() {

	            @Override
	            public void changed(
	                    ObservableValue<? extends Number> observable,
	                    Number oldValue, Number newValue) {
	                LOG.debug("DetailedErrors value changed to : "+newValue.longValue());
	                Platform.runLater(new Runnable() {

	                    @Override
	                    public void run() {
	                        nbErrorInfo.clear();
	                    }
	                });
	                // The flags are evaluated as an ErrorFlags record, whatever key they were read
	                // from.
	                addErrorInfo("ErrorFlags-0-0-0-0", newValue.longValue());
	                addErrorInfo("Status-0-0-0-0", status.getValue());
	            }
	        });
	        // Mirrors the error-flag listener with the roles swapped, so a change to either value
	        // rebuilds the full warning list from both current values.
	        status.addListener(new ChangeListener<Number>() {

	            @Override
	            public void changed(
	                    ObservableValue<? extends Number> observable,
	                    Number oldValue, Number newValue) {
	                LOG.debug("Status value changed to : "+newValue.intValue());
	                Platform.runLater(new Runnable() {

	                    @Override
	                    public void run() {
	                        nbErrorInfo.clear();
	                    }
	                });
	                addErrorInfo("ErrorFlags-0-0-0-0", detailedErrors.getValue());
	                addErrorInfo("Status-0-0-0-0", newValue.intValue());

	            }
	        });
	    }
	
	/**
	 * Wraps the value in a single M-Bus record and lets the engine decide which rules fire. Each
	 * returned tuple adds one tile through runLater, so the button is changed only on the FX
	 * thread.
	 */
	private void addErrorInfo(String mbusKey, long error) {
		IMbusRecord r = new MbusRecord(new MbusKey(mbusKey), error);
		// Yields nothing when no rule matches, which leaves the button empty after the preceding
		// clear.
		for(Tuple<String, ? extends TaskWarning> tuple:engine.apply(r, emptyOptions)){
			LOG.debug("adding error info for : "+mbusKey + " with error value: "+error +" task: "+tuple.getLeft());
			Platform.runLater(new Runnable() {

	            @Override
	            public void run() {
	            	LOG.debug("Add warning note for : "+tuple.getRight().getMessageKey());
	                ErrorInfoItem tile = NotificationUtils.constructErrorItem(tuple.getRight(), translatorFactory);
	                nbErrorInfo.addNotification(tile);
	            }
	        });
		}
	}
	/**
	 * Shows or hides everything except identification, mode and type; it is called from
	 * initialize, after the FXML has filled these fields.
	 */
	private void setVisisbleSpecifficUiElements(boolean isVisible) {
		gbErrors.setVisible(isVisible);
		gbSetDay.setVisible(isVisible);
		gbVlalues.setVisible(isVisible);
		nbErrorInfo.setVisible(isVisible);
		lbTotalizer.setVisible(isVisible);
		lbAmbienTemperature.setVisible(isVisible);
		lbRadiatorTemperature.setVisible(isVisible);
		lbSetDay.setVisible(isVisible);
		lbTotalizerSetDay.setVisible(isVisible);
		qtTotalizer.setVisible(isVisible);
		qtAmbientTemperature.setVisible(isVisible);
		qtRadiaTemperature.setVisible(isVisible);
		fSetDay.setVisible(isVisible);
		qtTotalizeratsetday.setVisible(isVisible);
	}
}
