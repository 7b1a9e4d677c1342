/*
 * Provides an OSGi-managed JavaFX panel for editing the wireless M-Bus radio settings of an SQ1
 * device: radio address, encryption mode and key, transmission mode, frame type, transmission
 * interval and a radio activity calendar. After activate loads the FXML, initialize fills local
 * properties from device records read through SQ1DataConnection and binds them to those records.
 * It then links each property to its control, either bidirectionally or through a pair of change
 * listeners that map enum values to integer codes. The calendar is a hex string whose bits drive
 * four groups of checkboxes and are written back when a box changes. Most edits end in
 * updateLifetimeCalculation, which shows an estimated battery lifetime.
 */
package com.prividex.devices.sq1.radio;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonAesKeyField;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.prog000.device.radio.RadioContent;
import com.prividex.tasks.radiocalendar.RadioActivityCalDay;
import com.prividex.tasks.radiocalendar.RadioActivityCalDayOfMonth;
import com.prividex.tasks.radiocalendar.RadioActivityCalMonth;
import com.prividex.tasks.radiocalendar.RadioActivityCalTime;
import com.prividex.tasks.sq1.SQ1BatteryLifetimeCalculation;
import com.prividex.tasks.sq1.SQ1BatteryType;
import com.prividex.tasks.sq1.SQ1SecurityMode;
import com.prividex.tasks.sq1.SQ1wMbusCommunicationMode;
import com.prividex.tasks.sq1.SQ1wMbusFrameType;
import com.prividex.units.conversion.DurationUnit;
import com.sun.javafx.collections.ImmutableObservableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Section OMS Radio Parameters
 */
@TranslationKey("com/prividex/devices/sq1/radio/views/SQ1OmsRadioParameters.fxml")
@Component(immediate = true, enabled = false, name = SQ1OmsRadioParameters.COMPONENT_NAME)
public class SQ1OmsRadioParameters extends AnchorPane implements RadioContent {
	/**
	 * Upper bound of the interval control, equal to Short.MAX_VALUE; both bounds are in seconds,
	 * the unit set on txInterval.
	 */
	private static final short MAX_TX_INTERVAL = 32767;
	private static final int MIN_TX_INTERVAL = 15;
	public static final String COMPONENT_NAME = "SQ1OmsRadioParameters";
	
	@TranslationKey("WMBUS Radio Parameters")
	private static final String OMS_RADIO_PARAMETERS = "key.omsradioParameteres";
	/**
	 * Both references are static and mandatory, so translatorFactory and myConn are set before
	 * activate runs.
	 */
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	private Translator translator;
	private Translator taskTranslator;
	protected static final Logger logs = LoggerFactory.getLogger(SQ1OmsRadioParameters.class);
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private SQ1DataConnection myConn;
	@FXML
	SonRadioAddressField radioAddress;
	@FXML
	ChoiceBox<SQ1SecurityMode> encryptionMethod;
	@FXML
	SonAesKeyField encryptionKey;
	@FXML
	ChoiceBox<SQ1wMbusCommunicationMode> txMode;
	@FXML
	ChoiceBox<SQ1wMbusFrameType> wmbusframesbox;
	@FXML
	QuantifiedInteger txInterval;

	//Radio Calendar stuff
	@FXML
	ChoiceBox fxdaysdropdown;
	@FXML
	CheckBox cbRac00;
	@FXML
	CheckBox cbRac01;
	@FXML
	CheckBox cbRac02;
	@FXML
	CheckBox cbRac03;
	@FXML
	CheckBox cbRac04;
	@FXML
	CheckBox cbRac05;
	@FXML
	CheckBox cbRac06;
	@FXML
	CheckBox cbRac07;
	@FXML
	CheckBox cbRac08;
	@FXML
	CheckBox cbRac09;
	@FXML
	CheckBox cbRac10;
	@FXML
	CheckBox cbRac11;
	@FXML
	CheckBox cbRac12;
	@FXML
	CheckBox cbRac13;
	@FXML
	CheckBox cbRac14;
	@FXML
	CheckBox cbRac15;
	@FXML
	CheckBox cbRac16;
	@FXML
	CheckBox cbRac17;
	@FXML
	CheckBox cbRac18;
	@FXML
	CheckBox cbRac19;
	@FXML
	CheckBox cbRac20;
	@FXML
	CheckBox cbRac21;
	@FXML
	CheckBox cbRac22;
	@FXML
	CheckBox cbRac23;
	@FXML
	CheckBox cbRacMon;
	@FXML
	CheckBox cbRacTue;
	@FXML
	CheckBox cbRacWed;
	@FXML
	CheckBox cbRacThu;
	@FXML
	CheckBox cbRacFri;
	@FXML
	CheckBox cbRacSat;
	@FXML
	CheckBox cbRacSun;
	@FXML
	CheckBox cbRacJan;
	@FXML
	CheckBox cbRacFeb;
	@FXML
	CheckBox cbRacMar;
	@FXML
	CheckBox cbRacApr;
	@FXML
	CheckBox cbRacMay;
	@FXML
	CheckBox cbRacJun;
	@FXML
	CheckBox cbRacJul;
	@FXML
	CheckBox cbRacAug;
	@FXML
	CheckBox cbRacSep;
	@FXML
	CheckBox cbRacOct;
	@FXML
	CheckBox cbRacNov;
	@FXML
	CheckBox cbRacDec;
	@FXML
	CheckBox cbRac1to4;
	@FXML
	CheckBox cbRac5to8;
	@FXML
	CheckBox cbRac9to12;
	@FXML
	CheckBox cbRac13to16;
	@FXML
	CheckBox cbRac17to20;
	@FXML
	CheckBox cbRac21to24;
	@FXML
	CheckBox cbRac25to28;
	@FXML
	CheckBox cbRac29toend;

	/**
	 * Null until initRadioCalendarCheckboxes runs; cbArrayTime also marks that the arrays are
	 * built. Null slots in the day and month arrays stand for unused bit positions.
	 */
	private BooleanProperty[] cbArrayTime;
	private BooleanProperty[] cbArrayDay;
	private BooleanProperty[] cbArrayMonth;
	private BooleanProperty[] cbArrayDayOfMonth;
	
	@FXML
	private VBox fxdayofweekvbox;
	@FXML
	private VBox fxdayofmonthvbox;
	
	
	@FXML
	private QuantifiedText fxbatterylifecalc;
	
	//variables
	private IntegerProperty radioAdd = new SimpleIntegerProperty(0);
	private IntegerProperty encryptionMode = new SimpleIntegerProperty();
	private IntegerProperty wmbusframes = new SimpleIntegerProperty(0);
	private IntegerProperty transmitMode = new SimpleIntegerProperty(0);
	private QuantifiedIntegerProperty transmitInterval = new QuantifiedIntegerProperty(0);
	private IntegerProperty encryptionEnabled = new SimpleIntegerProperty(0);
	/**
	 * Hex-encoded radio activity calendar; each bit, counted from the most significant bit of the
	 * first byte, maps to one checkbox.
	 */
	private StringProperty radioActivityString = new SimpleStringProperty("");

	//keys
	public static final String NO_DESCRIPTION_KEY = "key.nodescription";
	public static final String NO_RESOLUTION_KEY = "key.noresolution";
	private String noDescription;
	private String noResolution;

	@TranslationKey("Day of week")
	private static final String DAY_OF_WEEK = "key.dayofweek";
	private static final String DAY_OF_MONTH = "key.dayofmonth";


	
	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		translator = translatorFactory.getTranslator(SQ1OmsRadioParameters.class);
		taskTranslator = translatorFactory.getTranslator(SQ1wMbusFrameType.class);
		noDescription = translator.getString(NO_DESCRIPTION_KEY);
		noResolution = translator.getString(NO_RESOLUTION_KEY);
		// initialize reads translator and the @FXML fields, and it can only run once the FXML has
		// injected those fields, so the translators must be set before this call.
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		initUiComponents();
		myConn.register(this);
	}
	
	/**
	 * Set initial values from the device records
	 */
	private void setInitialValues() {
		logs.debug("Set initial values");
		// A missing record leaves the matching property at its default (0 or the empty string).
		IMbusRecord deviceRec = myConn.getRecord("FabricationNumber-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set radio address to " + deviceRec.getValueAsInteger());
			radioAdd.set(deviceRec.getValueAsInteger());
		}
		deviceRec = myConn.getRecord("EncryptionEnabled-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set encryption enabled to " + deviceRec.getValueAsInteger());
			encryptionEnabled.set(deviceRec.getValueAsInteger());
		}

		deviceRec = myConn.getRecord("DataContainerForManufacturerProtocol-0-2-0-0");
		if (deviceRec != null) {
			logs.debug("Set radio activity to " + deviceRec.getValueAsString());
			// Upper-casing gives the same form that the checkbox listener writes back.
			radioActivityString.set(deviceRec.getValueAsString().toUpperCase());
			// The checkbox arrays are built only when the record exists; otherwise they stay null
			// until the string first changes.
			initRadioCalendarCheckboxes();
		}

		deviceRec = myConn.getRecord("PeriodOfNominalDataTransmissions-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set initial tx interval " + deviceRec.getValueAsLong());
			transmitInterval.set(deviceRec.getValueAsInteger());
		}
	}

	/**
	 * Bind properties to be alive according to the received records
	 */
	private void bindProperties() {
		logs.info("Bind properties");		
		try {
			// If a binding throws, the exception is printed and the bindings after it in this
			// block are skipped.
			myConn.bindProperty(radioAdd, this, Arrays.asList("FabricationNumber-0-0-0-0"));
			myConn.bindProperty(encryptionEnabled, this, Arrays.asList("EncryptionEnabled-0-0-0-0"));
			myConn.bindProperty(radioActivityString, this, Arrays.asList("DataContainerForManufacturerProtocol-0-2-0-0"));
			myConn.bindProperty(transmitInterval, this, Arrays.asList("PeriodOfNominalDataTransmissions-0-0-0-0"));
			myConn.bindProperty(transmitMode, this, Arrays.asList("RadioCommunicationMode-0-0-0-0"));
			myConn.bindProperty(wmbusframes, this, Arrays.asList("DeviceSpecificValue1-0-0-0-0"));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

			// Builds the checkbox arrays when the first calendar string arrives after startup;
			// once they exist, initRadioCalendarCheckboxes returns at once and the per-array
			// listeners update the boxes.
			radioActivityString.addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue != null && !newValue.equals(oldValue)) {
					logs.debug("New radio calendar string: " + newValue + " --- Old radio calendar string: " + oldValue);
					initRadioCalendarCheckboxes();
				}
			}
		});

	}

	/**
	 * Init UI componets, binding them to the local properties
	 */
	private void initUiComponents() {
		//set current records to the interface components
		setInitialValues();
		//bind properties from records and interface
		bindProperties();
		
		//Radio address
		getRadioAddress().setValue(radioAdd.getValue());
		// bindBidirectional copies the argument's value into radioAdd, so the field is first given
		// radioAdd's value to keep the device value.
		radioAdd.bindBidirectional(getRadioAddress());
		
		//encryption mode
		encryptionMethod.setItems(new ImmutableObservableList<>(SQ1SecurityMode.NONE, SQ1SecurityMode.MODE_5, SQ1SecurityMode.MODE_7));
		encryptionMethod.setConverter(EnumUtils.getConverter(translatorFactory, SQ1SecurityMode.class));
		// The default is set before the listener is added, so it does not overwrite
		// encryptionMode.
		encryptionMethod.valueProperty().set(SQ1SecurityMode.NONE);
		encryptionMethod.valueProperty().addListener(new ChangeListener<SQ1SecurityMode>() {
			@Override
			public void changed(ObservableValue<? extends SQ1SecurityMode> observable, SQ1SecurityMode oldValue, SQ1SecurityMode newValue) {
				if (newValue != null) {
					logs.debug("encryptionMode set to " + newValue.getIntegerValue());
					encryptionMode.set(newValue.getIntegerValue());
				}
			}
		});

		// Mirrors the integer code back into the choice box. Setting an equal value fires no
		// change, so this listener and the one above do not loop.
		encryptionMode.addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (newValue != null) {
					logs.debug("encryptionMethod set to " + SQ1SecurityMode.fromIntegerValue(newValue.intValue()));
					encryptionMethod.setValue(SQ1SecurityMode.fromIntegerValue(newValue.intValue()));
					updateLifetimeCalculation();
				}

			}
		});
		// encryptionEnabled carries the device record; it is copied into encryptionMode before
		// binding for the same reason as the radio address.
		getEncryptionMode().setValue(encryptionEnabled.getValue());
		encryptionEnabled.bindBidirectional(getEncryptionMode());
		
		//txmode (T1, C1)
		txMode.setItems(new ImmutableObservableList<>(SQ1wMbusCommunicationMode.C1, SQ1wMbusCommunicationMode.T1));
		txMode.setConverter(EnumUtils.getConverter(translatorFactory, SQ1wMbusCommunicationMode.class));
		// As with encryption, the default C1 is chosen before the listener exists, so transmitMode
		// keeps its bound record value.
		txMode.valueProperty().set(SQ1wMbusCommunicationMode.C1);
		txMode.valueProperty().addListener(new ChangeListener<SQ1wMbusCommunicationMode>() {
			@Override
			public void changed(ObservableValue<? extends SQ1wMbusCommunicationMode> observable, SQ1wMbusCommunicationMode oldValue, SQ1wMbusCommunicationMode newValue) {
				if (newValue != null) {
					logs.debug("txMode set to " + newValue.getIntegerValue());
					transmitMode.set(newValue.getIntegerValue());
					updateLifetimeCalculation();
				}
			}
		});

		// transmitMode is bound to RadioCommunicationMode-0-0-0-0, so record updates show up in
		// the choice box through this listener.
		transmitMode.addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (newValue != null) {
					logs.debug("transmitMode set to " + SQ1wMbusCommunicationMode.fromIntegerValue(newValue.intValue()));
					txMode.setValue(SQ1wMbusCommunicationMode.fromIntegerValue(newValue.intValue()));
				}
			}
		});

			// Frame type follows the same two-listener pattern, bound to
			// DeviceSpecificValue1-0-0-0-0; the lifetime is recalculated from the integer side,
			// which either direction reaches.
			wmbusframesbox.setItems(new ImmutableObservableList<>(SQ1wMbusFrameType.OMS, SQ1wMbusFrameType.WALK_BY));
			wmbusframesbox.setConverter(EnumUtils.getConverter(translatorFactory, SQ1wMbusFrameType.class));
			wmbusframesbox.valueProperty().set(SQ1wMbusFrameType.OMS);
			wmbusframesbox.valueProperty().addListener(new ChangeListener<SQ1wMbusFrameType>() {
				@Override
				public void changed(ObservableValue<? extends SQ1wMbusFrameType> observable, SQ1wMbusFrameType oldValue, SQ1wMbusFrameType newValue) {
					if (newValue != null) {
						logs.debug("wmbus frames set to " + newValue.getIntegerValue());
						wmbusframes.set(newValue.getIntegerValue());
					}
				}
			});

			wmbusframes.addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					if (newValue != null) {
						logs.debug("wmbus frames set to " + SQ1wMbusFrameType.fromIntegerValue(newValue.intValue()));
						wmbusframesbox.setValue(SQ1wMbusFrameType.fromIntegerValue(newValue.intValue()));
						updateLifetimeCalculation();
					}
				}
			});
		
		//transmitInterval
		txInterval.setMin(MIN_TX_INTERVAL);
		txInterval.setMax(MAX_TX_INTERVAL);
		txInterval.setUnit(DurationUnit.SECONDS.getUnit());
		txInterval.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				updateLifetimeCalculation();		
			}
		});

		// Seeded before bindBidirectional so that the control does not overwrite the device
		// interval.
		getTxInterval().setValue(transmitInterval.getValue());
		transmitInterval.bindBidirectional(getTxInterval());		
		
		//encryption key
		IMbusRecord deviceRec = myConn.getRecord("SecurityKey-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set initial encryption key");
			getAesKey().set(deviceRec.getValueAsString());
		} else {
			deviceRec = myConn.getRecord("_SecurityKey-0-0-0-0");  //virtual record
			if (deviceRec != null) {
				logs.debug("Set initial encryption key");
				getAesKey().set(deviceRec.getValueAsString());
			}
		}

		// Exactly one of the two key records is kept: the record that does not match the new
		// length is reset before the other is written.
		getAesKey().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				logs.debug("SecurityKey-0-0-0-0 value changed");
				if (newValue != null) {
					// For example, a 31-character partial entry is written to _SecurityKey-0-0-0-0
					// and SecurityKey-0-0-0-0 is reset; the 32nd character moves the trimmed value
					// to SecurityKey-0-0-0-0.
					if (newValue.trim().length() == 32) {  //valid
						// 32 characters means a complete AES key, storing as SecurityKey-0-0-0-0
						myConn.resetValue(new MbusKey("_SecurityKey-0-0-0-0")); //remove previous values 
						List<IMbusRecord> list = new ArrayList<IMbusRecord>();
						list.add(new MbusRecord(new MbusKey("SecurityKey-0-0-0-0"), newValue.trim()));
						myConn.writeRecords(list);
					} else {
						// any other length is stored as the virtual record _SecurityKey-0-0-0-0
						myConn.resetValue(new MbusKey("SecurityKey-0-0-0-0")); //remove previous values
						List<IMbusRecord> list = new ArrayList<IMbusRecord>();
						list.add(new MbusRecord(new MbusKey("_SecurityKey-0-0-0-0"), newValue.trim()));
						myConn.writeRecords(list);
					}
				}
			}
		});

		//OMS Section done:
	    //Radio activity calendar section
		//days selector dropdown (day of week or day of month)
		fxdaysdropdown.setItems(new ImmutableObservableList<String>(translator.getString(DAY_OF_WEEK), translator.getString(DAY_OF_MONTH)));
		fxdaysdropdown.valueProperty().set(translator.getString(DAY_OF_WEEK));
		//this is to enable correctly the dropdown (not to set enable to true wrongly)
		switchDayofweekOrDayofmonth(fxdaysdropdown.getValue().equals(translator.getString(DAY_OF_WEEK)));
		fxdaysdropdown.valueProperty().addListener(new ChangeListener<String>(){

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Does the same as switchDayofweekOrDayofmonth, inline.
				boolean daySelected = newValue.equals(translator.getString(DAY_OF_WEEK));
				//if it's dayofweek then check the dayofmonth boxes
				if(daySelected){
					// The shown selector is enabled only when every box of the hidden one is
					// checked. For example, switching to day of week with only 1-4 checked in day
					// of month disables the weekday boxes; with no calendar record the array is
					// null and the box is also disabled.
					fxdayofweekvbox.setDisable(!isAllBoxesChecked(cbArrayDayOfMonth));
				}else{
					fxdayofmonthvbox.setDisable(!isAllBoxesChecked(cbArrayDay));
				}
				//switch off disabled day selector
				fxdayofweekvbox.setVisible(daySelected);
				fxdayofweekvbox.setManaged(daySelected);
				fxdayofmonthvbox.setVisible(!daySelected);
				fxdayofmonthvbox.setManaged(!daySelected);
				
			}
			
		});
		//init all lifetime calculation
		updateLifetimeCalculation();
	}
	
	/**
	 * Builds the four checkbox arrays and loads them from radioActivityString once; later strings
	 * reach the checkboxes through the listeners added here.
	 */
	private void initRadioCalendarCheckboxes() {
		// Runs once: every later call returns here, since each setCheckboxArray call adds
		// listeners that would otherwise be added again.
		if (cbArrayTime != null) {
			return;
		}

		// Element 0 takes startBit and each following hour takes the next lower bit.
		cbArrayTime = new BooleanProperty[] { cbRac00.selectedProperty(), cbRac01.selectedProperty(), cbRac02.selectedProperty(), cbRac03.selectedProperty(), cbRac04.selectedProperty(), cbRac05.selectedProperty(), cbRac06.selectedProperty(), cbRac07.selectedProperty(), cbRac08.selectedProperty(),
												cbRac09.selectedProperty(), cbRac10.selectedProperty(), cbRac11.selectedProperty(), cbRac12.selectedProperty(), cbRac13.selectedProperty(), cbRac14.selectedProperty(), cbRac15.selectedProperty(), cbRac16.selectedProperty(),
												cbRac17.selectedProperty(), cbRac18.selectedProperty(), cbRac19.selectedProperty(), cbRac20.selectedProperty(), cbRac21.selectedProperty(), cbRac22.selectedProperty(), cbRac23.selectedProperty() };
		// The bit positions depend on the LIST_TERMINATOR values of the calendar enums, offset by
		// 24, 35 and 48 for the later groups.
		setCheckboxArray(cbArrayTime, radioActivityString, RadioActivityCalTime.LIST_TERMINATOR.getIntegerValue() - 1);

		// The leading null uses up the highest bit of the day group without a checkbox.
		cbArrayDay = new BooleanProperty[] { null, cbRacMon.selectedProperty(), cbRacTue.selectedProperty(), cbRacWed.selectedProperty(), cbRacThu.selectedProperty(), cbRacFri.selectedProperty(), cbRacSat.selectedProperty(), cbRacSun.selectedProperty() };
		setCheckboxArray(cbArrayDay, radioActivityString, RadioActivityCalDay.LIST_TERMINATOR.getIntegerValue() - 1 + 24);

		// Sixteen slots: null at index 0 and at 13 to 15, so only twelve bits map to months.
		cbArrayMonth = new BooleanProperty[] { null, cbRacJan.selectedProperty(), cbRacFeb.selectedProperty(), cbRacMar.selectedProperty(), cbRacApr.selectedProperty(), cbRacMay.selectedProperty(), cbRacJun.selectedProperty(), cbRacJul.selectedProperty(), cbRacAug.selectedProperty(),
												cbRacSep.selectedProperty(), cbRacOct.selectedProperty(), cbRacNov.selectedProperty(), cbRacDec.selectedProperty(), null, null, null };
		setCheckboxArray(cbArrayMonth, radioActivityString, RadioActivityCalMonth.LIST_TERMINATOR.getIntegerValue() - 1 + 35);

		// Eight slots: seven four-day ranges and a last one from day 29 to the end of the month.
		cbArrayDayOfMonth = new BooleanProperty[] { cbRac1to4.selectedProperty(), cbRac5to8.selectedProperty(), cbRac9to12.selectedProperty(), cbRac13to16.selectedProperty(), cbRac17to20.selectedProperty(), cbRac21to24.selectedProperty(), cbRac25to28.selectedProperty(), cbRac29toend.selectedProperty() };
		setCheckboxArray(cbArrayDayOfMonth, radioActivityString, RadioActivityCalDayOfMonth.LIST_TERMINATOR.getIntegerValue() - 1 + 48);

	}

	/**
	 * Loads each non-null box from its bit and links it back to the string, then adds one listener
	 * that updates the whole group on each new string. Null slots still take a bit, because ix
	 * grows on each slot.
	 */
	private void setCheckboxArray(BooleanProperty[] cbArray, StringProperty value, int startBit) {
		ByteUtils.fromHexString(value.get());
		int ix = 0;
		for (BooleanProperty cb : cbArray) {
			if (cb != null) {
				setCheckbox(cb, value, startBit - ix);
			}
			ix++;
		}

		// configure passes startBit and cbArray into the anonymous listener and returns it, so
		// each group's listener keeps its own values.
		value.addListener(new ChangeListener<String>() {
			private int myStartBit;
			private BooleanProperty[] myArray;

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				int ix = 0;
				// A string that ByteUtils cannot decode to bytes (null result) leaves the boxes as
				// they are.
				byte[] array = ByteUtils.fromHexString(newValue);
				if (array == null)
					return;

				for (BooleanProperty b : myArray) {
					// Same bit layout as setCheckbox: bit 0 is the most significant bit of byte 0.
					int arrayIndex = (myStartBit - ix) / 8;
					int arrayBitIndex = 7 - ((myStartBit - ix) % 8);
					if (b != null) {
						boolean boxValue;
						// ~arrayBitIndex shifts the sign-extended byte left by 31 - arrayBitIndex,
						// moving the wanted bit into the int sign bit. For bit 10: byte 1,
						// arrayBitIndex 5, shift 26, so the value is negative only when that bit
						// is set.
						if (((array[arrayIndex]) << ~arrayBitIndex) < 0) {
							boxValue = true;
						} else {
							boxValue = false;
						}
						b.set(boxValue);
					}
					ix++;
				}

			}

			public ChangeListener<? super String> configure(int startBit, BooleanProperty[] cbArray) {
				myStartBit = startBit;
				myArray = cbArray;
				return this;
			}
		}.configure(startBit, cbArray));
	}

	/**
	 * Sets one box from its bit, then adds a listener that writes the box state back into the
	 * calendar string.
	 */
	private void setCheckbox(BooleanProperty cb, StringProperty value, int bit) {
		byte[] array = ByteUtils.fromHexString(value.get());
		int arrayIndex = bit / 8;
		int arrayBitIndex = 7 - (bit % 8);

		// If the string is too short for this bit, the box keeps its state and gets no write-back
		// listener.
		if (arrayIndex >= array.length)
			return;
		cb.set(((array[arrayIndex]) << ~arrayBitIndex) < 0);

		// configure passes the bit and the string into the anonymous listener, as in
		// setCheckboxArray.
		cb.addListener(new ChangeListener<Boolean>() {
			StringProperty myRac;
			private int myBit;

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				byte[] array = ByteUtils.fromHexString(myRac.get());
				int arrayIndex = myBit / 8;
				int arrayBitIndex = 7 - (myBit % 8);

				if (newValue) {
					// For bit 10, byte 1 is ORed with 0x20 when checked and ANDed with its
					// complement when cleared.
					array[arrayIndex] |= (byte) (1L << arrayBitIndex);
				} else {
					array[arrayIndex] &= (byte) ~(1L << arrayBitIndex);
				}
				// Setting the string fires the group listeners, which read back the same values,
				// so the boxes do not change again.
				myRac.set(ByteUtils.toHexString(array).toUpperCase());
				updateLifetimeCalculation();
			}

			public ChangeListener<? super Boolean> configure(int bit, StringProperty radioActivityCal) {
				myBit = bit;
				myRac = radioActivityCal;
				return this;
			}
		}.configure(bit, value));
	}

	/**
	 * Show either the day of week or the day of month selector
	 */
	private void switchDayofweekOrDayofmonth(boolean selected) {
		// The box group shown is enabled only if the hidden group has all its boxes checked.
		if (selected) {
			fxdayofweekvbox.setDisable(!isAllBoxesChecked(cbArrayDayOfMonth));
		} else {
			fxdayofmonthvbox.setDisable(!isAllBoxesChecked(cbArrayDay));
		}
		fxdayofweekvbox.setVisible(selected);
		fxdayofweekvbox.setManaged(selected);
		fxdayofmonthvbox.setVisible(!selected);
		fxdayofmonthvbox.setManaged(!selected);
	}

	/**
	 * Check if a boolean property array is fully checked (all boxes checked)
	 */
	private boolean isAllBoxesChecked(BooleanProperty[] array) {
		// A null array counts as not all checked. Null slots are not counted, so the day array
		// needs 7 checked boxes and the month array 12.
		if (array == null) return false;
		int size = array.length;
		for (BooleanProperty b : array) {
			if (b == null) {
				size--;
			}
		}
		return checkedBoxes(array) == size;
	}
	
	/**
	 * return the number of checked boxes in a BooleanProperty array (to be used on cbArrayXXXX)
	 */
	private int checkedBoxes(BooleanProperty[] array){
		// Counts only non-null checked slots; a null array gives 0.
		int counter = 0;
		if (array != null){
				for(BooleanProperty b: array){
					if (b != null){
							if (b.getValue()){
								counter++;
							}
					}
				}
		}
		return counter;
	}
	
	/**
	 * when days is month mode (instead of weekmode) this calculates num of days involved, considering that the last selector is a "reduced" one
	 */
	private int averageDaysOfMonthChecked(){
		// Counts four days for each checked range and 2.35 for the last range, then cuts the
		// fraction. For example, 3 boxes including 29-end give 2*4 + 2.35 = 10.35, returned as 10;
		// without it, 3 boxes give 12.
		float res=0;
		//get checked boxes of days of month
		int boxesChecked = checkedBoxes(cbArrayDayOfMonth);
		//the last box (29 to end) counts for fewer days than the others
		if(cbArrayDayOfMonth != null && cbArrayDayOfMonth[cbArrayDayOfMonth.length-1].getValue()){
			res = ((boxesChecked-1)*4) + 2.35f;
		}else{
			res = (boxesChecked * 4);
		}logs.debug("days active: " + res);
		return (int)res;
	}
	
	/**
	 * update battery lifetime calculation
	 */
	private void updateLifetimeCalculation(){
		//if data not present return 0
		float res=0;
		//check conditions before calculation
		if (myConn.getRecord("DeviceSpecificValue2-0-0-0-0")!=null){ //battery life value
			//check if there is something in null
			if(txMode.getValue() != null && 
					encryptionMethod.getValue()!=null && wmbusframesbox.getValue()!=null && getTxInterval()!=null){
				// Shows 0.0 unless the battery record DeviceSpecificValue2-0-0-0-0 exists and all
				// three choice boxes have a value. Day of week passes the count of checked
				// weekdays; day of month passes the estimate from averageDaysOfMonthChecked, and
				// dayType tells the calculation which one it got.
				boolean dayType = translator.getString(DAY_OF_WEEK).equals(fxdaysdropdown.getValue());
				int[] radioTime;
				//build array according to "day of week" or "day of month"
				if (dayType){
					radioTime = SQ1BatteryLifetimeCalculation.createRadioTime(getTxInterval().getValue().intValue(), checkedBoxes(cbArrayTime), checkedBoxes(cbArrayDay), checkedBoxes(cbArrayMonth));
				}else{
					radioTime = SQ1BatteryLifetimeCalculation.createRadioTime(getTxInterval().getValue().intValue(), checkedBoxes(cbArrayTime), averageDaysOfMonthChecked(), checkedBoxes(cbArrayMonth));
				}
				//retrieve battery type from the device records
				res = SQ1BatteryLifetimeCalculation.calculateLifetime(	SQ1BatteryType.fromIntegerValue(
																		myConn.getRecord("DeviceSpecificValue2-0-0-0-0").getValueAsInteger()), 
																		txMode.getValue(), 
																		encryptionMethod.getValue(), 
																		wmbusframesbox.getValue(), 
																		radioTime, 
																		dayType);
			}
		}
		// String.valueOf of a float, so the text looks like "0.0".
		fxbatterylifecalc.setText(String.valueOf(res));
	}
	
	/**
	 * Exposes the interval control itself as a numeric property, which lets transmitInterval bind
	 * bidirectionally to it.
	 */
	@SuppressWarnings("unchecked")
	public Property<Number> getTxInterval() {
		return (Property) txInterval;
	}
	
	/**
	 * Returns the integer property bound to RadioCommunicationMode-0-0-0-0, not the choice box.
	 */
	@SuppressWarnings("unchecked")
	public Property<Number> getTxMode() {
		return transmitMode;
	}
	
	/**
	 * Get Encryption AES key
	 */
	public StringProperty getAesKey() {
		// The key is edited and observed as the field's text.
		return encryptionKey.textProperty();
	}
	
	/**
	 * Get encryption mode
	 */
	@SuppressWarnings("unchecked")
	public Property<Number> getEncryptionMode() {
		// Returns the integer mirror of the encryption choice box, which is bound bidirectionally
		// to encryptionEnabled.
		return encryptionMode;
	}
	
	/**
	 * Get radio address
	 */
	@SuppressWarnings("unchecked")
	public Property<Number> getRadioAddress() {
		// Returns the address field cast to a numeric property so radioAdd can bind
		// bidirectionally to it.
		return (Property) radioAddress;
	}
	
	@Override
	public String getName() {
		// Before activate sets translator, the untranslated key is returned.
		return translator != null ? translator.getString(OMS_RADIO_PARAMETERS) : OMS_RADIO_PARAMETERS;
	}

	@Override
	public Node getContent() {
		// The panel is its own content node.
		return this;
	}

	@Override
	public int getWeight() {
		return 10;
	}
}
