/*
 * Builds the SQ1 device parameters panel. Each field annotated with @BoundMBusRecord names the
 * device record key for a value shown: volumes, identifiers, battery data, firmware version,
 * manufacturing date. After the references are bound, activate loads the FXML; the @FXML
 * initialize hook then seeds three volume properties and the status from the connection's current
 * records and derives normal or sleep mode from the status. It also couples the set-day picker to
 * its device date in both directions, rebuilds the device clock view on each time zone type
 * change, and hands the component to SQ1DataConnection last. A confirmed click on the sleep-mode
 * button asks the connection to start the exit process and refresh.
 */
package com.prividex.devices.sq1.osgi.info;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.datetimeservice.DateTimeService;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedExtendedDouble;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonDatePicker;
import com.prividex.fxcomponents.datetime.DeviceDateTimeUIImpl;
import com.prividex.fxcomponents.datetime.SonTimeZoneType;
import com.prividex.fxcomponents.devices.MbusDeviceType;
import com.prividex.fxcomponents.devices.sq1.MbusBatteryType;
import com.prividex.fxcomponents.dialogs.SonDialogConfirm;
import com.prividex.fxcomponents.dialogs.SonTDialogResult;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbusutils.MbusDate;
import com.prividex.prog000.device.screen.DeviceContent;
import com.prividex.tasks.sq1.SQ1ApplicationReset;
import com.prividex.xmlfile.utils.CustomDateTimeFormatter;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.util.Calendar;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.util.StringConverter;

import org.osgi.framework.FrameworkUtil;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
@TranslationKey("com/prividex/devices/sq1/osgi/info/views/SQ1Parameters.fxml")
public class SQ1Parameters extends AnchorPane implements DeviceContent {
	/**
	 * Joined with SET_DAY1_KEY_STR this forms "Date-0-0-1-0", the key under which the previous
	 * set-day value is read; it matches the key bound to setDay1.
	 */
	private static final String	SET_DAY_KEY_STR			= "Date";
	private static final String	SET_DAY1_KEY_STR		= "-0-0-1-0";
	private static final String	SET_DAY2_KEY_STR		= "-0-0-2-0";
	private static final String	RESET_SET_DAY_KEY_STR	= "_APP_RESET_SETDAY";
	@TranslationKey("Parameters")
	private static final String PARAMETERS = "key.parametersSQ1";

	protected static final Logger logs = LoggerFactory.getLogger(SQ1Parameters.class);
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SQ1DataConnection myConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	FxUnitService unitService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	IMainFrameService mainFrameService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ConfigurationAdmin configAdmin;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	DateTimeService deviceDateTimeService;

	Translator translator;

	@BoundMBusRecord("Volume-0-0-0-0")
	@FXML
	private QuantifiedExtendedDouble qdVolume;

	@BoundMBusRecord("DeviceType-0-0-0-0")
	@FXML
	private MbusDeviceType qtDeviceType;
	
	@BoundMBusRecord("DeviceSpecificValue2-0-0-0-0")
	@FXML
	private MbusBatteryType qtBatteryType;

	@BoundMBusRecord("OperatingTimeBattery-0-0-0-0")
	@FXML
	private QuantifiedLong qtDeviceUseDuration;

	/**
	 * Not part of the FXML; addListenerForDatePicker links it to dpSetDay1 in both directions.
	 */
	@BoundMBusRecord("Date-0-0-1-0")
	private ObjectProperty<MbusDate> setDay1 = new SimpleObjectProperty<MbusDate>();

	@FXML
	private SonDatePicker dpSetDay1;

	@BoundMBusRecord("Volume-0-0-1-0")
	@FXML
	private QuantifiedExtendedDouble qdVolumeAtSetDay;
	/**
	 * Seeded from the connection's set-day volume record in setInitialValues, then bidirectionally
	 * bound to qdVolumeAtSetDay; it stays 0 when no record exists.
	 */
	DoubleProperty				volumeAtSetDayProperty	= new SimpleDoubleProperty(0D);

	@BoundMBusRecord("Volume_AccumulationOfAbsIfNegative-0-0-0-0")
	@FXML
	private QuantifiedExtendedDouble qdBackflowVolume;
	/**
	 * Same seeding and binding as volumeAtSetDayProperty, for the backflow volume.
	 */
	DoubleProperty				backFlowVolumeProperty	= new SimpleDoubleProperty(0D);
	
	@BoundMBusRecord("Volume-0-0-6-0")
	@FXML
	private QuantifiedExtendedDouble qdStorageVolume;
	/**
	 * Same seeding and binding, for the storage mode exit volume.
	 */
	DoubleProperty				storageVolumeProperty	= new SimpleDoubleProperty(0D);
	
	@BoundMBusRecord("IdentificationNumber-0-0-0-0")
	@FXML
	private QuantifiedLong qlIdNumModule;

	@BoundMBusRecord("FabricationNumber-1-0-0-0")
	@FXML
	private QuantifiedLong qlFabNumNfi;

	@BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
	@FXML
	private QuantifiedText qtFwVerMet;

	@BoundMBusRecord("Date-0-3-0-0")
	@FXML
	private QuantifiedDate qtManufacturingDate;
	
	@FXML
	private Button sleepmodebtn;
	
	@FXML
	private Label normalmodelabel;
	
	@FXML
	AnchorPane deviceDateTime;
	
	@TranslationKey("No description available")
	public static final String NO_DESCRIPTION_KEY 	= "key.nodescription";
	@TranslationKey("No resolution information available")
	public static final String NO_RESOLUTION_KEY 	= "key.noresolution";
	
	private long deltaTime = 0;
	
	private DateFormat format = new CustomDateTimeFormatter("yyyy-MM-dd'T'HHmm"); 
	private DateFormat deviceFormat = new CustomDateTimeFormatter("yyyy-MM-dd'T'HHmm"); 
	
	/**
	 * Process code passed to writeStartProcess when leaving sleep mode.
	 */
	private final int EXIT_SLEEP_MODE = 172;

	@Activate
	public void activate(ComponentContext context) {
		FrameworkUtil.getBundle(this.getClass()).getBundleContext();
		// translator must exist before the FXML loads, since its bundle supplies the view's texts.
		translator = translatorFactory.getTranslator(SQ1Parameters.class);
		FxUtils.loadFxml(this, translator.getCurrentBundle());

	}

	/**
	 * Seeded from the Status record in setInitialValues; its value decides whether the sleep-mode
	 * button or the normal-mode label is shown.
	 */
	@BoundMBusRecord("Status-0-0-0-0")
	private IntegerProperty status = new SimpleIntegerProperty();
	
	@FXML
	public void initialize() {
		
		// Runs first, so volumes and status are seeded before the connection is given this
		// component at the end of initialize.
		setInitialValues();

		// The suffix selects which previous-value record the date listeners compare against.
		addListenerForDatePicker(this.setDay1, this.dpSetDay1, SET_DAY1_KEY_STR);

		qtDeviceType.setTranslatorFactory(translatorFactory);
		qtBatteryType.setTranslatorFactory(translatorFactory);

		deviceDateTime.getChildren().add(new DeviceDateTimeUIImpl(deviceDateTimeService));
		
		deviceDateTimeService.getTimeZoneTypeProperty().addListener(new ChangeListener<SonTimeZoneType>() {

			@Override
			public void changed(ObservableValue<? extends SonTimeZoneType> observable, SonTimeZoneType oldValue,
					SonTimeZoneType newValue) {

				logs.debug("Timezone set to " + newValue);
				// Clearing first keeps a single clock view in the pane; a fresh
				// DeviceDateTimeUIImpl is built from the service for the new time zone type.
				deviceDateTime.getChildren().clear();
				deviceDateTime.getChildren().add(new DeviceDateTimeUIImpl(deviceDateTimeService));
				
				
			}
		});
		
		// Shows the NFI fabrication number in hexadecimal: 255 displays as "ff", and typing "FF"
		// gives back 255.
		qlFabNumNfi.setConverter(new StringConverter<Number>() {

			@Override
			public String toString(Number num) {
				// Null, and the NaN that fromString returns for bad input, both show as an empty
				// field.
				if (num != null && (!(num instanceof Double) || !((Double) num).isNaN())) {
					return Long.toHexString(num.longValue());
				} else {
					return "";
				}
			}

			@Override
			public Number fromString(String string) {
				// Only a non-empty run of hex digits parses; an empty or non-hex string becomes
				// NaN, and a value beyond Long.MAX_VALUE makes parseLong throw.
				if (string.matches("[0-9a-fA-F]+")) {
					return Long.parseLong(string, 16);
				} else {
					return Double.NaN;
				}
			}
		});

		// Called last, after every listener and the converter are in place.
		myConn.register(this);
	}
	
	private void setInitialValues() {
		logs.debug("Set initial values");
		// Reads the record the connection currently holds; when it is null the property keeps its
		// 0.
		IMbusRecord deviceRec = myConn.getRecord("Volume_AccumulationOfAbsIfNegative-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set backflow volume to " + deviceRec.getValueAsDouble());
			backFlowVolumeProperty.set(deviceRec.getValueAsDouble());
		}
		// The control gets the property's value first because bindBidirectional copies the
		// control's value into the property when binding. Example: record 12.5 sets the property
		// to 12.5, the control then to 12.5, and the binding keeps 12.5 instead of the control's
		// old value.
		qdBackflowVolume.setValue(backFlowVolumeProperty.getValue());
		backFlowVolumeProperty.bindBidirectional(qdBackflowVolume);
		
		deviceRec = myConn.getRecord("Volume-0-0-1-0");
		if (deviceRec != null) {
			logs.debug("Set totalizer at setday to " + deviceRec.getValueAsDouble());
			volumeAtSetDayProperty.set(deviceRec.getValueAsDouble());
		}
		// Same order as for the backflow volume, for the same reason.
		qdVolumeAtSetDay.setValue(volumeAtSetDayProperty.getValue());
		volumeAtSetDayProperty.bindBidirectional(qdVolumeAtSetDay);
		
		deviceRec = myConn.getRecord("Volume-0-0-6-0");
		if (deviceRec != null) {
			logs.debug("Set exit storage mode volume to " + deviceRec.getValueAsDouble());
			storageVolumeProperty.set(deviceRec.getValueAsDouble());
		}
		qdStorageVolume.setValue(storageVolumeProperty.getValue());
		storageVolumeProperty.bindBidirectional(qdStorageVolume);
		
		// Without a Status record, status stays 0, which counts as normal mode.
		deviceRec = myConn.getRecord("Status-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set status to " + deviceRec.getValueAsInteger());
			status.set(deviceRec.getValueAsInteger());
		}
		
		// bit 0x80 of the status flags the sleep mode
		BooleanBinding normalMode = Bindings.createBooleanBinding(() -> (status.get() & 0x80) == 0, status);
		
		// Binding managed together with visible takes the hidden control out of layout, so only
		// one of button and label uses space. Example: status 0x81 shows the button, 0x01 shows
		// the label.
		sleepmodebtn.visibleProperty().bind(normalMode.not());
		sleepmodebtn.managedProperty().bind(normalMode.not());
		
		normalmodelabel.visibleProperty().bind(normalMode);
		normalmodelabel.managedProperty().bind(normalMode);
		
	}

	/**
	 * Couples a device date property and a date picker in both directions. The first listener
	 * copies the device date's month and day into the picker range; the second turns the picked
	 * day back into a device date. localChange, raised only by the second, makes the first ignore
	 * the date the second writes.
	 */
	protected void addListenerForDatePicker(ObjectProperty<MbusDate> sd, SonDatePicker dp, String key) {

		sd.addListener(new ChangeListener<MbusDate>() {

			private SonDatePicker dpSetDay;
			private String key;

			@Override
			public void changed(ObservableValue<? extends MbusDate> observable, MbusDate oldValue, MbusDate newValue) {
				// Null dates are skipped, as are changes written by the range listener below while
				// localChange is true.
				if (newValue != null && !localChange) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(newValue);

					// The picker works on a fixed year, 2018, and only the month and day are taken
					// from the device date. The listener on the picker range adds back the real
					// year offset. February 29 is shown as February 28.
					LocalDate ld = MonthDay.of(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)).atYear(2018);

					// Start and end of the range are the same day, so the picker holds one date.
					dpSetDay.getRange().setIniDate(ld);
					dpSetDay.getRange().setEndDate(ld);
					
					IMbusRecord oldRecord = myConn.getOldValue(new MbusKey(SET_DAY_KEY_STR + key));
					isSameDayMonth(newValue, oldRecord != null? oldRecord.getValueAsDate() : null);
				}
			}

			// Stores the picker and key on the anonymous listener and returns it, so it is created
			// and registered in a single expression.
			public ChangeListener<? super MbusDate> setSelector(SonDatePicker dp, String key) {
				this.dpSetDay = dp;
				this.key = key;
				return this;
			}
		}.setSelector(dp, key));

		dp.getRange().addListener(new ChangeListener<String>() {

			private ObjectProperty<MbusDate> setDay;
			private SonDatePicker dpSetDay;
			private String key;

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				Calendar cal = Calendar.getInstance();
				// While setDay holds no date yet, the current year is used.
				if (setDay.get() != null) {
					cal.setTime(setDay.get());
				}
				// Raised before setDay is written so the first listener does not set the range
				// again; lowered after the editor text is refreshed.
				localChange = true;
				// Rebuilds the device date from the picked day, shifting it from the fixed year to
				// the stored year. Example: picked 2018-03-15 with a stored year of 2021 gives
				// 2021-03-15, taken at local midnight in milliseconds.
				setDay.set(new MbusDate(dpSetDay.getRange().getIniDate().plusYears(cal.get(Calendar.YEAR) - 2018)
					.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
				IMbusRecord oldRecord = myConn.getOldValue(new MbusKey(SET_DAY_KEY_STR + key));
				isSameDayMonth(setDay.get(), oldRecord != null? oldRecord.getValueAsDate() : null);
				dpSetDay.forceUpdateEditorText();
				localChange = false;
			}

			public ChangeListener<String> setDate(ObjectProperty<MbusDate> setDay1, SonDatePicker dp1, String key) {

				setDay = setDay1;
				dpSetDay = dp1;
				this.key = key;

				return this;
			}
		}.setDate(sd, dp, key));
	}

	/**
	 * Shared by both date listeners; true only while the range listener is writing setDay.
	 */
	boolean localChange = false;

	/**
	 * Compares only day of month and month in the default time zone, ignoring the year: 2021-03-15
	 * against 2019-03-15 gives true, and null on either side gives false.
	 */
	private boolean isSameDayMonth(MbusDate newValue, MbusDate oldValue) {
		
		if(newValue == null || oldValue == null) return false;
		
		Calendar nc = Calendar.getInstance();
		Calendar oc = Calendar.getInstance();
		
		nc.setTime(newValue);
		oc.setTime(oldValue);
		
		return (nc.get(Calendar.DAY_OF_MONTH) == oc.get(Calendar.DAY_OF_MONTH) && 
				nc.get(Calendar.MONTH) == oc.get(Calendar.MONTH)); 
	}
	
	@FXML
	private void exitSleepModeClicked(ActionEvent event) {

		// The confirmation text and the process label both come from the same translated string.
		SonDialogConfirm dlg = new SonDialogConfirm(translator.getString(EXIT_SLEEP_MODE_STR), mainFrameService.getParent(), translator.getCurrentBundle());
		SonTDialogResult res = dlg.showAndWait();

		// Any result other than YES does nothing.
		if (SonTDialogResult.YES.equals(res)) {
			myConn.writeStartProcess(translator.getString(EXIT_SLEEP_MODE_STR), EXIT_SLEEP_MODE);
			// The refresh is requested with the value of SQ1ApplicationReset.ALL, right after the
			// process start.
			myConn.refresh(SQ1ApplicationReset.ALL.getValue());
		}
	}
	@TranslationKey("Exit sleep mode")
	private static final String EXIT_SLEEP_MODE_STR = "key.exitsleepmode";

	
	@Override
	public String getName() {
		// Until activate has created the translator, the untranslated key is returned.
		return translator != null ? translator.getString(PARAMETERS) : PARAMETERS;
	}

	@Override
	public Node getContent() {
		return this;
	}

	@Override
	public int getWeight() {
		return 10;
	}
}
