/*
 * Builds a JavaFX panel for the SQ1 alarm parameters and offers it as an alarms tab through an
 * OSGi component. Activation sets up the translator and loads the FXML. Initialization then
 * registers with the device connection, installs range-limited input on the numeric fields and
 * binds display properties to device record keys. Last, it wires each alarm switch to its
 * enable-flag record. A switch change writes a 0 or 1 record and enables or disables the related
 * inputs. Legal life is edited in years but stored as days, and the pipe-break threshold is pushed
 * to stay above the leakage threshold.
 */
package com.prividex.devices.sq1.alarms;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.SonToggleSwitch;
import com.prividex.fxcomponents.dialogs.SonDialogConfirm;
import com.prividex.fxcomponents.dialogs.SonTDialogResult;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.prog000.device.alarms.AlarmsContent;
import com.prividex.tasks.sq1.SQ1ApplicationReset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.util.converter.IntegerStringConverter;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component and translation-key annotations for the panel; the class is both the FXML root and the
 * content returned to the alarms page.
 */
@TranslationKey("com/prividex/devices/sq1/alarms/views/SQ1AlarmsParameters.fxml")
@Component( immediate = true, name = "SQ1AlarmsParameters")
public class SQ1AlarmsParameters extends AnchorPane implements AlarmsContent {
	/**
	 * Tab title key; getName translates it once a translator exists and returns the raw key before
	 * that.
	 */
	@TranslationKey(value="NO Alarms Parameters")
	private static final String NO_ALARMS_PARAMETERS = "key.noalarmsParameters";
	
	/**
	 * Slf4j Logger
	 */
	protected static final Logger LOG = LoggerFactory.getLogger(SQ1AlarmsParameters.class);

	/**
	 * Each switch has an integer property filled from its device flag record; bindSwitch turns any
	 * nonzero value into "on".
	 */
	@FXML private SonToggleSwitch batteryLow;	
	private IntegerProperty batteryLowProp= new SimpleIntegerProperty(0);
	
	@FXML private SonToggleSwitch legalLife;
	private IntegerProperty legalLifeProp = new SimpleIntegerProperty(0);
	
	@FXML private SonToggleSwitch zeroflow;
	private IntegerProperty zeroflowProp = new SimpleIntegerProperty(0);
	
	@FXML private SonToggleSwitch backflow;
	private IntegerProperty backflowProp = new SimpleIntegerProperty(0);

	@FXML private SonToggleSwitch leakage;	
	private IntegerProperty leakageProp = new SimpleIntegerProperty(0);
	
	/**
	 * Device operating time in days; it is never shown directly, only converted into
	 * legallifeyears by bindLegalLifeYears.
	 */
	private IntegerProperty legallifedays = new SimpleIntegerProperty(0);	
	
	/**
	 * Has no record binding of its own; its value comes from and goes back to the day count in
	 * legallifedays.
	 */
	@FXML QuantifiedInteger legallifeyears;	
	@BoundMBusRecord("DeviceSpecificDuration0-0-0-0-0")
	@FXML QuantifiedInteger zeroflowdays;
	
	/**
	 * A label, not an input, so users change it only with the plus and minus buttons, in steps of
	 * BACKFLOW_SEC_INCREMENT.
	 */
	@BoundMBusRecord("Volume_AccumulationOfAbsIfNegative_DurationOfLastUpperLimitExceededOf-0-0-0-0")
	@FXML Label backflowseconds;
	
	@BoundMBusRecord("VolumeFlow_AccumulationOfAbsIfNegative_UpperLimitOf-0-0-0-0")
	@FXML QuantifiedInteger backflowthreshold;
	
	@BoundMBusRecord("Volume_LeakageOf_DurationOfLastLowerLimitExceededOf-0-0-0-0")
	@FXML QuantifiedInteger leakagehours;
	
	@BoundMBusRecord("VolumeFlow_LeakageOf_LowerLimitOf-0-0-0-0")
	@FXML QuantifiedInteger leakagethreshold;
	
	@BoundMBusRecord("VolumeFlow_LeakageOf_UpperLimitOf-0-0-0-0")
	@FXML QuantifiedInteger pipebreakthreshold;
	
	@FXML Button minusbackflow;
	@FXML Button plusbackflow;
	
	TranslatorFactoryService translatorFactory;
	private Translator t;
	
	protected static final Logger logs = LoggerFactory.getLogger(SQ1AlarmsParameters.class);
 	
 	/**
 	 * A year is counted as a flat 365 days, so the day cap below is 15 * 365 = 5475.
 	 */
 	private static final Integer DAYS_IN_YEAR = 365;

 	private static final Integer MIN_YEARS_LEGAL_LIFE = 0;
 	private static final Integer MAX_YEARS_LEGAL_LIFE = 15;
 	private static final Integer MAX_DAYS_LEGAL_LIFE = MAX_YEARS_LEGAL_LIFE * DAYS_IN_YEAR;
 	
 	private static final Integer BACKFLOW_SEC_INCREMENT = 5;
 	
 	private static final Integer ZEROFLOW_MIN_DAYS = 1;
 	private static final Integer ZEROFLOW_MAX_DAYS = 365;
 	
 	private static final Integer BACKFLOW_MIN_VALUE = 5;
 	private static final Integer BACKFLOW_MAX_VALUE = 120;
 	
 	private static final Integer BACKFLOW_THRESH_MIN_VALUE = 1;
 	private static final Integer BACKFLOW_THRESH_MAX_VALUE = 300; 
 	
 	private static final Integer LEAKAGE_HOURS_MIN_VALUE = 1;
 	private static final Integer LEAKAGE_HOURS_MAX_VALUE = 120;
 	
 	private static final Integer LEAKAGE_MIN_VALUE = 1;
 	private static final Integer LEAKAGE_MAX_VALUE = 900;
 	
 	
 	/**
 	 * Digits only with at least one character, so a field can never be emptied or hold a sign.
 	 */
 	public static final String DIGITS_ONLY_REGEX = "^[0-9]+$";
 	
 	/**
	 * Process id started when clearing fraud flags in the device
	 */
 	private final int CLEAR_FRAUD = 0xB7;
 	
	/**
	 * The device connection
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SQ1DataConnection myConn;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	IMainFrameService mainFrameService;
	
	@TranslationKey("Clear fraud")
	private static final String CLEAR_FRAUD_STR = "key.clearfraud";
	
	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		// The translator must exist before loadFxml, because the load uses its current bundle.
		if (t == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
			t = translatorFactory.getTranslator(SQ1AlarmsParameters.class);
		}
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

	/**
	 * FXML initializer
	 */
	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		// Same guard as in activate, so a translator exists even if this runs without activate
		// having set one.
		if (t == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
			t = translatorFactory.getTranslator(SQ1AlarmsParameters.class);
		} 

		// Registers the panel with the connection before any property is bound to it.
		myConn.register(this);	
		formatFields();
		bindProperties();
		
		// Each call first disables that alarm's dependent inputs, which stay disabled until the
		// flag is switched on.
		bindSwitch(batteryLow.selectedProperty(), "DeviceSpecificValue22-0-0-0-0", batteryLowProp);
		bindSwitch(legalLife.selectedProperty(), "DeviceSpecificValue23-0-0-0-0", legalLifeProp);
		bindSwitch(zeroflow.selectedProperty(), "DeviceSpecificValue25-0-0-0-0", zeroflowProp);
		bindSwitch(backflow.selectedProperty(), "DeviceSpecificValue24-0-0-0-0", backflowProp);
		bindSwitch(leakage.selectedProperty(), "DeviceSpecificValue26-0-0-0-0", leakageProp);		
				
		valueListeners();	
	}
	
	@FXML
	private void plusBackflow() {
		// Expects the label text to be an integer, or parseInt throws; for example 118 + 5 = 123
		// is capped to 120.
		int val = Integer.parseInt(backflowseconds.textProperty().getValue()) + BACKFLOW_SEC_INCREMENT;
		if(val > BACKFLOW_MAX_VALUE) {
			val = BACKFLOW_MAX_VALUE;
		}
		backflowseconds.textProperty().set(String.valueOf(val));
	}
	
	@FXML
	private void minusBackflow() {
		// For example 8 - 5 = 3 is raised to the minimum of 5.
		int val =Integer.parseInt(backflowseconds.textProperty().getValue()) - BACKFLOW_SEC_INCREMENT;
		if(val < BACKFLOW_MIN_VALUE) {
			val = BACKFLOW_MIN_VALUE;
		}
		backflowseconds.textProperty().set(String.valueOf(val));
	}
	
	private void formatFields() {
		// The label only gets a tooltip, because it has no text formatter and its range is kept by
		// the buttons.
		backflowseconds.setTooltip(new Tooltip("Min: "+ BACKFLOW_MIN_VALUE + ", Max: " + BACKFLOW_MAX_VALUE));
		formatField(legallifeyears,DIGITS_ONLY_REGEX,MIN_YEARS_LEGAL_LIFE,MAX_YEARS_LEGAL_LIFE);
		formatField(zeroflowdays,DIGITS_ONLY_REGEX,ZEROFLOW_MIN_DAYS,ZEROFLOW_MAX_DAYS);
		formatField(backflowthreshold,DIGITS_ONLY_REGEX,BACKFLOW_THRESH_MIN_VALUE,BACKFLOW_THRESH_MAX_VALUE);
		formatField(leakagehours,DIGITS_ONLY_REGEX,LEAKAGE_HOURS_MIN_VALUE,LEAKAGE_HOURS_MAX_VALUE);
		formatField(leakagethreshold,DIGITS_ONLY_REGEX,LEAKAGE_MIN_VALUE,LEAKAGE_MAX_VALUE);
		// Allows one more than the leakage maximum (901), so the pipe break can stay above a
		// leakage threshold of 900.
		formatField(pipebreakthreshold,DIGITS_ONLY_REGEX,LEAKAGE_MIN_VALUE,LEAKAGE_MAX_VALUE +1);
	}
	
	/**
	 * Installs a digit-only filter with a default of 0 and a listener that clamps every change
	 * into min..max.
	 */
	private void formatField(QuantifiedInteger field, String format,final int min, final int max) {
		field.setTooltip(new Tooltip("Min: "+ min + ", Max: " + max));
		field.setTextFormatter(new TextFormatter<Integer>(new IntegerStringConverter(), 0, change -> {
		    String newText = change.getControlNewText();
		    // getControlNewText is the whole text after the edit, so deleting the last digit gives
		    // an empty string and is refused.
		    if (newText.matches(format)) {
		        return change; 
		    } else {
		        return null; 
		    }
		}));
		field.addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// Typing 500 into leakagehours (max 120) sets 120; that setValue runs this
				// listener again with an in-range value, which then does nothing.
				if(newValue.intValue()> max) {
					field.setValue(max);
				} else if(newValue.intValue()< min) {
					field.setValue(min);
				} 
				
			}
			
		});
		
	}

	/**
	 * Bind UI elements with bindProperty
	 */
	private void bindProperties(){	
		logs.info("Bind properties");
        // Every bind is in one try block, so an IllegalAccessException stops the binds that follow
        // and is only printed.
        try {     
        	myConn.bindProperty(backflowseconds.textProperty(), this,
                    Arrays.asList("Volume_AccumulationOfAbsIfNegative_DurationOfLastUpperLimitExceededOf-0-0-0-0"));
        	myConn.bindProperty(legallifedays, this,
                    Arrays.asList("OperatingTime-0-0-0-0"));
        	myConn.bindProperty(batteryLowProp, this,
	                   Arrays.asList("DeviceSpecificValue22-0-0-0-0"));
   	        myConn.bindProperty(legalLifeProp, this,
	                   Arrays.asList("DeviceSpecificValue23-0-0-0-0"));
			myConn.bindProperty(zeroflowProp, this,
	               Arrays.asList("DeviceSpecificValue25-0-0-0-0"));
			myConn.bindProperty(backflowProp, this,
	               Arrays.asList("DeviceSpecificValue24-0-0-0-0"));
			myConn.bindProperty(leakageProp, this,
	               Arrays.asList("DeviceSpecificValue26-0-0-0-0"));	
        } catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Bind ui switch with the actual property and listen for any change to listeners
	 * @param bool boolean property, in this case the ui boolean value
	 * @param key key of the value in the device
	 * @param integerProp the property of the device that updates the data
	 */
	private void bindSwitch(BooleanProperty bool, String key, IntegerProperty integerProp) {
		// The battery key (22) has no case in toggleUI, so this call changes nothing for it.
		toggleUI(key,false);

		// Listen to data updates, refresh button value
		integerProp.addListener(new ChangeListener<Number> () {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// Setting the switch here also fires the listener below when the state changes, so
				// a device update that flips it writes the same 0 or 1 back.
				bool.set(newValue.intValue() != 0);			
			}			
		});
	
		// Action listener - on user action toggles the ui and writes the value to device
		bool.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Maps off to 0 and on to 1, then writes a single record under this switch's key.
				int val = !newValue? 0 : 1;
				Collection<IMbusRecord> recList = new ArrayList<IMbusRecord>();
				recList.add(new MbusRecord(new MbusKey(key), val));
				myConn.writeRecords(recList);
				// Enables or disables the related inputs only after the write has been requested.
				toggleUI(key,newValue);
			}			
		});
	}
	
	/**
	 * Listeners for all textfield inputs to perform various actions (updating other fields, refreshing UI, etc)
	 */
	private void valueListeners() {
		bindLegalLifeYears();
		
		// Keeps pipe break above leakage and decides whether to send the new pipe-break value to
		// the device.
		pipebreakthreshold.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				logs.info("Pipebreak changed from "+oldValue.intValue() + " to "+ newValue.intValue() + " original value "+pipebreakthreshold.getValue().intValue());
				// For example with leakage 50, entering 40 sets pipe break to 51, and that runs
				// this listener again with 51.
				if(newValue.intValue() <= leakagethreshold.getValue().intValue()) {		
					pipebreakthreshold.setValue(leakagethreshold.getValue().intValue()+1);
				} 
				
				// Nothing is written when the connection has no record for this key.
				IMbusRecord deviceRec = myConn.getRecord("VolumeFlow_LeakageOf_UpperLimitOf-0-0-0-0");
				if(deviceRec!= null) {
					// Writes only while the device value is not above the current leakage
					// threshold or is above 901; with leakage 50 and a stored 40 it writes.
					if(deviceRec.getValueAsInteger() <=  leakagethreshold.getValue().intValue() || deviceRec.getValueAsInteger() > LEAKAGE_MAX_VALUE+1) {
						Collection<IMbusRecord> recList = new ArrayList<IMbusRecord>();
						recList.add(new MbusRecord(new MbusKey("VolumeFlow_LeakageOf_UpperLimitOf-0-0-0-0"), newValue.intValue()));
						myConn.writeRecords(recList);
					}
				}
			}			
		});
		
		leakagethreshold.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				logs.info("leakage changed from "+oldValue.intValue() + " to "+ newValue.intValue());
				// For example raising leakage to 100 while pipe break is 90 sets pipe break to
				// 101, which fires the pipe-break listener.
				if(newValue.intValue() >= pipebreakthreshold.getValue().intValue()) {
					pipebreakthreshold.setValue(leakagethreshold.getValue().intValue()+1);
				} 
			}			
		});		
	}
	
	
	/**
	 * Toggle the editability of the ui fields depending on the switch value
	 * @param key the deviceSpecificValue that reperesents what is currently being toggled
	 * @param newValue the new value of the switch to toggle the ui feature
	 */
	private void toggleUI(final String key, final Boolean newValue)  {
		// Keys 23, 25, 24 and 26 select the fields each alarm controls; any other key leaves the
		// UI unchanged.
		switch(key) {
			case "DeviceSpecificValue23-0-0-0-0":
				legallifeyears.disableProperty().set(!newValue);
				break;
			case "DeviceSpecificValue25-0-0-0-0":
				zeroflowdays.disableProperty().set(!newValue);
				break;
			case "DeviceSpecificValue24-0-0-0-0":
				backflowseconds.disableProperty().set(!newValue);
				backflowthreshold.disableProperty().set(!newValue);
				minusbackflow.disableProperty().set(!newValue);
				plusbackflow.disableProperty().set(!newValue);
				break;
			case "DeviceSpecificValue26-0-0-0-0":
				leakagehours.disableProperty().set(!newValue);
				leakagethreshold.disableProperty().set(!newValue);
				pipebreakthreshold.disableProperty().set(!newValue);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Bind the years and days legalLife since they are related and update the values accordingly
	 */
	private void bindLegalLifeYears(){
		// A one-element array is used because the anonymous listeners can only capture effectively
		// final variables, and both of them share this flag.
		final boolean[] fromDevice = {false};
		legallifedays.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// Negative day counts give 0 years; 0..5475 are divided down, so 800 days becomes
				// 2 years; anything larger becomes 15.
				Number val = 0;
				if(newValue.intValue()>=0 && newValue.intValue() <= MAX_DAYS_LEGAL_LIFE){
					val = newValue.intValue() / DAYS_IN_YEAR;
				} else if(newValue.intValue() > MAX_DAYS_LEGAL_LIFE) {
					val = MAX_YEARS_LEGAL_LIFE;
				} 
				
				// The flag is raised only around this update so the year listener does not write
				// it back; finally clears it even if setValue throws.
				fromDevice[0] = true;
				try {
					legallifeyears.setValue(val);
				} finally {
					fromDevice[0] = false;
				}
			}			
		});

		legallifeyears.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// Year values recomputed from the device day count are not written back.
				if (fromDevice[0]) {
					return;
				}
				// For example 3 years is written as 1095 days; a value clamped by the formatField
				// listener also counts as an edit and is written.
				Collection<IMbusRecord> recList = new ArrayList<IMbusRecord>();
				// Writes whole years back as days when the year value is edited.
				recList.add(new MbusRecord(new MbusKey("OperatingTime-0-0-0-0"), newValue.intValue() * DAYS_IN_YEAR));
				myConn.writeRecords(recList);
			}			
		});
	}
	
	@FXML
	private void clearFraudClicked(ActionEvent event) {
		// Confirmation text uses the translated clear-fraud string, and the dialog is parented to
		// the main frame.
		final SonDialogConfirm dlg = new SonDialogConfirm(t.getString(CLEAR_FRAUD_STR), mainFrameService.getParent(), t.getCurrentBundle());
		final SonTDialogResult res = dlg.showAndWait();
		// Only YES proceeds; the process is started first and then a refresh is requested with the
		// ALL reset value.
		if (SonTDialogResult.YES.equals(res)) {
			myConn.writeStartProcess(t.getString(CLEAR_FRAUD_STR), CLEAR_FRAUD);
			myConn.refresh(SQ1ApplicationReset.ALL.getValue());
		}
	}
	
	/*
	 * Interface Methods to populate alarms page with the parameters tab.
	 */
	@Override
	public String getName() {
		// Falls back to the untranslated key when no translator has been set up yet.
		if (t != null) {
			return t.getString(NO_ALARMS_PARAMETERS);
		} else {
			return NO_ALARMS_PARAMETERS;
		}
	}

	@Override
	public Node getContent() {
		// The panel itself is the tab content, so no separate node is built.
		return this;
	}

	@Override
	public int getWeight() {
		// Fixed weight of 10 reported to the alarms page.
		return 10;
	}
}
