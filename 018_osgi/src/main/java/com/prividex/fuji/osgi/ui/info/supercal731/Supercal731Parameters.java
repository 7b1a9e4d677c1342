/*
 * Shows device parameters read over an M-Bus data connection: operating hours, identifiers, type
 * fields, two set-day dates and error flags checked by a fixed list of warning rules. Activation
 * loads the FXML view with a translated bundle, and initialize then builds the device date-time
 * panel, wires both set-day pickers and registers the pane with the connection. Each set day is
 * kept in sync both ways between a bound date property and its picker. A checkbox writes or
 * withdraws a reset record whenever the chosen day and month differ from the stored old value. The
 * error list and notification button are filled on a later FX pulse and refreshed through a rules
 * utility.
 */
package com.prividex.fuji.osgi.ui.info.supercal731;

import com.prividex.fuji.osgi.datetimeservice.DateTimeService;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfiguratorFactory;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.util.WarningRulesUtilty;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.SonDatePicker;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.SonNumberField;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.datetime.DeviceDateTimeUIImpl;
import com.prividex.fxcomponents.datetime.SonTimeZoneType;
import com.prividex.fxcomponents.devices.supercal5.Sc5ApprovalType;
import com.prividex.fxcomponents.devices.supercal5.Sc5EnergyMeterType;
import com.prividex.fxcomponents.devices.supercal5.Sc5Type;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.MbusDate;
import com.prividex.prog000.device.screen.DeviceContent;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5ADRef1;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5ADRef2;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5ADSensor1;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5ADSensor2;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5CaseOpen;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5FlowSaturation;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5MainPowerCut;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5Temp1Max;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5Temp1Min;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5Temp2Max;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5Temp2Min;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import org.osgi.framework.FrameworkUtil;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an immediate component, so it activates as soon as its mandatory references are
 * bound rather than on first use.
 */
@TranslationKey(value = "com/prividex/fuji/osgi/ui/info/supercal731/views/Supercal731Parameters.fxml")
@Component(immediate = true)
public class Supercal731Parameters extends AnchorPane implements DeviceContent {

	/**
	 * Prefix joined with a set-day suffix to build a record key: "Date" plus "-0-0-1-0" gives
	 * "Date-0-0-1-0", the same name bound to setDay1, and is used to look up the stored old value.
	 */
	private final static String SET_DAY_KEY_STR = "Date";
	private final static String SET_DAY1_KEY_STR = "-0-0-1-0";
	private final static String SET_DAY2_KEY_STR = "-0-0-2-0";
	/**
	 * Prefix for the record that the set-day checkboxes write or reset, giving for example
	 * "_APP_RESET_SETDAY-0-0-1-0" for the first set day.
	 */
	private final static String RESET_SET_DAY_KEY_STR = "_APP_RESET_SETDAY";

	@TranslationKey(value = "Parmeters")
	private static final String PARAMETERS = "key.parametersSupercal731";
	@TranslationKey(value = "Description")
	private static final String DESCRIPTION = "key.description";
	@TranslationKey(value = "Resolution")
	private static final String RESOLUTION = "key.resolution";
	protected static final Logger LOG = LoggerFactory.getLogger(Supercal731Parameters.class);

	@BoundMBusRecord(value = "OnTime-0-0-0-0")
	@FXML
	private QuantifiedInteger qiOperatingHours;
	@FXML
	private CheckBox replaceStoredValues1;
	@FXML
	private CheckBox replaceStoredValues2;
	@FXML
	private SonDatePicker dpSetDay1;
	/**
	 * Holds the first set day as read from the device; it has no view of its own and is mirrored
	 * into dpSetDay1 by the listeners from addListenerForDatePicker.
	 */
	@BoundMBusRecord(value = "Date-0-0-1-0")
	private ObjectProperty<MbusDate> setDay1 = new SimpleObjectProperty<MbusDate>();
	@FXML
	private SonDatePicker dpSetDay2;
	@BoundMBusRecord(value = "Date-0-0-2-0")
	private ObjectProperty<MbusDate> setDay2 = new SimpleObjectProperty<MbusDate>();
	@BoundMBusRecord(value = "ManufacturerErrorFlags-0-0-0-0")
	@FXML
	private SonNumberField nfErrors;
	@FXML
	private SonErrorsListComponent elErrors;
	@BoundMBusRecord(value = "IdentificationNumber-0-0-0-0")
	@FXML
	private SonRadioAddressField raIdNumber;
	@BoundMBusRecord(value = "FabricationNumber-0-0-0-0")
	@FXML
	private SonRadioAddressField raFabNumber;
	@BoundMBusRecord(value = "EnergyMeterType-0-0-0-0")
	@FXML
	private Sc5EnergyMeterType qtMeterType;
	@BoundMBusRecord(value = "DeviceSpecificValue46-0-0-0-0")
	@FXML
	private Sc5ApprovalType qiCertification;
	@BoundMBusRecord(value = "DeviceSpecificValue45-0-0-0-0")
	@FXML
	private Sc5Type qiSupercalType;
	@FXML
	private NotificationButton nbErrorInfo;

	@FXML
	AnchorPane deviceDateTime;

	@FXML
	Pane col0;

	@FXML
	Pane col1;

	@FXML
	Pane col2;

	@FXML
	Pane col3;

	/**
	 * Source of records, old values and writes for every control here; with the static policy the
	 * component is deactivated if this service goes away.
	 */
	@Reference(service = Supercal731DataConnection.class, cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Supercal731DataConnection myConn;

	@Reference(service = FxUnitService.class, cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	FxUnitService unitService;

	@Reference(service = TranslatorFactoryService.class, cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(service = Sc5SlotConfiguratorFactory.class, cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	Sc5SlotConfiguratorFactory configuratorFactory;

	@Reference(service = ConfigurationAdmin.class, cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ConfigurationAdmin configAdmin;

	/**
	 * The greedy option lets a higher-ranked date-time service replace the bound one, which under
	 * the static policy restarts the component.
	 */
	@Reference(service = DateTimeService.class, cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC, policyOption = ReferencePolicyOption.GREEDY)
	DateTimeService deviceDateTimeService;

	Translator translator;
	@TranslationKey(value = "No description available")
	public static final String NO_DESCRIPTION_KEY = "key.nodescription";
	@TranslationKey(value = "No resolution information available")
	public static final String NO_RESOLUTION_KEY = "key.noresolution";
	/**
	 * Set while the picker listener writes setDay, so the property listener it triggers skips its
	 * update and does not push the value back into the picker.
	 */
	boolean localChange = false;
	Map<String, DeviceOption<?>> emptyOptions;

	/**
	 * Eleven one-bit warning rules that decide which error items are shown.
	 */
	private static final List<MbusRecordRule<? extends TaskAlert>> defaultRulesList = Stream
			.of(new WarningRuleOneBitComparison[] { new WarningRuleSupercal5ADRef1(), new WarningRuleSupercal5ADRef2(),
					new WarningRuleSupercal5ADSensor1(), new WarningRuleSupercal5ADSensor2(),
					new WarningRuleSupercal5Temp1Min(), new WarningRuleSupercal5Temp1Max(),
					new WarningRuleSupercal5Temp2Min(), new WarningRuleSupercal5Temp2Max(),
					new WarningRuleSupercal5FlowSaturation(), new WarningRuleSupercal5CaseOpen(),
					new WarningRuleSupercal5MainPowerCut() })
			.collect(Collectors.toList());

	/**
	 * Static list shared by all instances; it starts as a copy of the default rules and feeds both
	 * the error components and the key set below.
	 */
	static List<MbusRecordRule<? extends TaskAlert>> rulesList = new ArrayList<MbusRecordRule<? extends TaskAlert>>(
			defaultRulesList.size() + 5);
	static {
		rulesList.addAll(defaultRulesList);
	}

	/**
	 * Filled after rulesList because static initializers run in textual order; the Set keeps one
	 * entry when rules share a key, and these strings are what myConn.getRecords is queried with.
	 */
	static Set<String> rulesListKeys;
	static {
		rulesListKeys = new HashSet<String>();
		for (MbusRecordRule<? extends TaskAlert> r : rulesList) {
			for (IMbusKey k : r.getRuleMbusKeys()) {
				rulesListKeys.add(k.toString());
			}
		}
	}

	@Activate
	public void activate(ComponentContext context) {
		FrameworkUtil.getBundle(this.getClass()).getBundleContext();
		// Relies on translatorFactory, which a static mandatory reference has bound before
		// activate runs.
		translator = translatorFactory.getTranslator(Supercal731Parameters.class);
		try {
			// Loads the view with the translated bundle; the @FXML fields and initialize are
			// filled through this load.
			FxUtils.loadFxml(this, translator.getCurrentBundle());
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Runs after FXML injection: wires the date-time panel, the set-day pickers, the enum
	 * translators and layout, then registers this pane with the connection.
	 */
	@FXML
	public void initialize() {
		// Device date-time
		createDateTimeUi();
		// The date-time panel is rebuilt from scratch on every time-zone change rather than
		// updated in place.
		deviceDateTimeService.getTimeZoneTypeProperty().addListener(new ChangeListener<SonTimeZoneType>() {
			@Override
			public void changed(ObservableValue<? extends SonTimeZoneType> observable, SonTimeZoneType oldValue,
					SonTimeZoneType newValue) {
				LOG.debug("Timezone set to " + newValue);
				createDateTimeUi();
			}
		});

		// Other field initialization
		emptyOptions = new HashMap<String, DeviceOption<?>>();

		qiOperatingHours.setUnitService(unitService);

		// Start the enum fields at 0 so they show a value before any record arrives.
		qiCertification.setValue(new Integer(0));
		qiSupercalType.setValue(new Integer(0));
		nbErrorInfo.setAutoShow(false);
		nbErrorInfo.setUserRemovable(false);

		// Seeds the notification button with an empty error item before any rule is evaluated.
		nbErrorInfo.addNotification(NotificationUtils.constructEmptyErrorItem(translatorFactory));

		// Each call gets its own property, picker, checkbox and key suffix, so the two set days
		// share no state apart from localChange.
		addListenerForDatePicker(setDay1, dpSetDay1, replaceStoredValues1, SET_DAY1_KEY_STR);
		addListenerForDatePicker(setDay2, dpSetDay2, replaceStoredValues2, SET_DAY2_KEY_STR);

		// Enable translation of enum components
		qtMeterType.setTranslatorFactory(translatorFactory);
		qiCertification.setTranslatorFactory(translatorFactory);
		qiSupercalType.setTranslatorFactory(translatorFactory);

		// Set layout: column 3 takes the average width of columns 1 and 2
		col3.prefWidthProperty().bind(col1.widthProperty().add(col2.widthProperty()).divide(2.0));

		// Add as device content listener
		myConn.register(this);

		// Bind elements which depend on mbus rules (do it lazy style)
		initializeErrorComponents();
	}

	/**
	 * Builds a fresh date-time widget and replaces whatever deviceDateTime held, so repeated calls
	 * never stack widgets.
	 */
	private DeviceDateTimeUIImpl createDateTimeUi() {
		DeviceDateTimeUIImpl ui = new DeviceDateTimeUIImpl(deviceDateTimeService);

		// Column 0 never shrinks below the label width or its current width; labels needing 120 in
		// a column 90 wide give a minimum of 120.
		col0.minWidthProperty().set(Math.max(ui.getLabelsMinWidth().doubleValue(), col0.getWidth()));
		// Labels follow the column width so they keep the width of column 0.
		ui.getLabelsPrefWidthProperty().bind(col0.widthProperty());
		ui.hideUnitProperty().setValue(true);

		deviceDateTime.getChildren().clear();
		AnchorPane.setLeftAnchor(ui, 0.0);
		AnchorPane.setRightAnchor(ui, 0.0);
		deviceDateTime.getChildren().add(ui);
		return ui;
	}

	private void initializeErrorComponents() {

		// Deferred to a later FX pulse; inside the lambda, this still refers to the pane, which is
		// what gets passed to register.
		Platform.runLater(() -> {
			nbErrorInfo.setAutoShow(false);
			nbErrorInfo.setUserRemovable(false);

			// Initial fill from the current records for all rule keys; later refreshes go through
			// callUpdate.
			elErrors.initialize(myConn.getRecords(rulesListKeys).values(), rulesList, translatorFactory);
			elErrors.enableGenericMode(true);

			new WarningRulesUtilty(myConn) {
				@Override
				public void callUpdate() {
					// Reads the records again on each update so both components are refreshed from
					// the same snapshot.
					Collection<IMbusRecord> localRecords = myConn.getRecords(rulesListKeys).values();
					elErrors.updateErrorItems(localRecords, true);
					nbErrorInfo.updateErrorItems(localRecords, rulesList, translatorFactory);
				}
			}.register(rulesListKeys, this);

		});
	}

	/**
	 * Links one set day three ways: device property to picker, picker back to property, and
	 * checkbox to a reset record; key is a suffix such as SET_DAY1_KEY_STR.
	 */
	protected void addListenerForDatePicker(ObjectProperty<MbusDate> sd, SonDatePicker dp, CheckBox cb, String key) {
		sd.addListener(new ChangeListener<MbusDate>() {

			private SonDatePicker dpSetDay;
			private CheckBox cbReset;
			private String key;

			@Override
			public void changed(ObservableValue<? extends MbusDate> observable, MbusDate oldValue, MbusDate newValue) {
				// Null values are ignored, and so are changes made by the picker listener itself
				// while localChange is true.
				if ((newValue != null) && (!localChange)) {

					Calendar cal = Calendar.getInstance();
					cal.setTime(newValue);
					// Only day and month are kept; the year is pinned to 2018 so the picker works
					// on a fixed reference year. For example, a set day of 15 March in any year
					// shows as 2018-03-15, and 29 February as 2018-02-28.
					LocalDate ld = MonthDay.of(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)).atYear(2018);
					// Start and end get the same date, so the range holds a single day.
					dpSetDay.getRange().setIniDate(ld);
					dpSetDay.getRange().setEndDate(ld);
					// Compares with the connection's old value for the same record, for example
					// key "Date-0-0-1-0".
					IMbusRecord oldRecord = myConn.getOldValue(new MbusKey(SET_DAY_KEY_STR + key));
					boolean isSame = isSameDayMonth(newValue, oldRecord != null ? oldRecord.getValueAsDate() : null);

					// When day and month match the old value, the checkbox is disabled and
					// cleared; otherwise it is enabled and ticked, which makes the checkbox
					// listener write the reset record.
					cbReset.setDisable(isSame);
					cbReset.selectedProperty().set(!isSame);
				}
			}

			// Called once at registration to give the listener its picker, checkbox and key, and
			// returns itself for addListener.
			public ChangeListener<? super MbusDate> setSelector(SonDatePicker dpa, CheckBox cb, String key) {
				this.dpSetDay = dpa;
				this.cbReset = cb;
				this.key = key;
				return this;

			}
		}.setSelector(dp, cb, key));

		// Reverse direction: a range change in the picker rewrites the device property.
		dp.getRange().addListener(new ChangeListener<String>() {

			private ObjectProperty<MbusDate> setDay;
			private SonDatePicker dpSetDay;
			private CheckBox cbReset;
			private String key;

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				Calendar cal = Calendar.getInstance();
				// The current setDay supplies the year. Before any device value has been read,
				// the current year is used instead.
				if (setDay.get() != null)
					cal.setTime(setDay.get());
				// Must be set before setDay.set, which fires the property listener synchronously;
				// for example 2018-03-15 with a device year of 2023 becomes 2023-03-15 at local
				// midnight.
				localChange = true;
				// The picker's 2018-based date is shifted back to the device year, then turned
				// into the milliseconds of its local midnight.
				setDay.set(new MbusDate(
						dpSetDay.getRange().getIniDate().plusYears(cal.get(Calendar.YEAR) - 2018).atStartOfDay(ZoneId.systemDefault())
								.toInstant().toEpochMilli()));
				IMbusRecord oldRecord = myConn.getOldValue(new MbusKey(SET_DAY_KEY_STR + key));
				boolean isSame = isSameDayMonth(setDay.get(),
						oldRecord != null ? oldRecord.getValueAsDate() : null);
				// Refreshes the picker's text after the range update.
				dpSetDay.forceUpdateEditorText();
				cbReset.setDisable(isSame);
				cbReset.selectedProperty().set(!isSame);
				// Cleared at the end so that later device updates reach the picker again.
				localChange = false;
			}

			public ChangeListener<String> setDate(ObjectProperty<MbusDate> setDay1, SonDatePicker dp1, CheckBox cb,
					String key) {
				this.setDay = setDay1;
				this.dpSetDay = dp1;
				this.cbReset = cb;
				this.key = key;
				return this;

			}
		}.setDate(sd, dp, cb, key));

		// Ticking writes an empty-valued record under the reset key, such as
		// "_APP_RESET_SETDAY-0-0-2-0"; unticking asks the connection to reset that same key
		// instead.
		cb.selectedProperty().addListener(new ChangeListener<Boolean>() {

			private String key;

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue.booleanValue()) {
					Collection<IMbusRecord> recList = new ArrayList<IMbusRecord>();
					recList.add(new MbusRecord(new MbusKey(RESET_SET_DAY_KEY_STR + key), ""));
					myConn.writeRecords(recList);
				} else
					myConn.resetValue(RESET_SET_DAY_KEY_STR + key);
			}

			public ChangeListener<? super Boolean> setSelector(String key) {
				this.key = key;
				return this;

			}
		}.setSelector(key));
	}

	/**
	 * Compares only the day of month and the month in the default time zone, so 15 March 2023 and
	 * 15 March 2020 match; a null on either side counts as different, so with no old record the
	 * checkbox ends up enabled and ticked.
	 */
	private boolean isSameDayMonth(MbusDate newValue, MbusDate oldValue) {
		if ((newValue != null) && (oldValue != null)) {
			Calendar nc = Calendar.getInstance();
			Calendar oc = Calendar.getInstance();
			nc.setTime(newValue);
			oc.setTime(oldValue);
			return (nc.get(Calendar.DAY_OF_MONTH) == oc.get(Calendar.DAY_OF_MONTH))
					&& (nc.get(Calendar.MONTH) == oc.get(Calendar.MONTH));
		} else
			return false;
	}

	@Override
	public String getName() {
		// Before activate sets translator, the raw key is returned.
		return translator != null ? translator.getString(PARAMETERS) : PARAMETERS;
	}

	@Override
	public Node getContent() {
		// The pane is its own content node.
		return this;
	}

	@Override
	public int getWeight() {
		// Fixed weight that does not depend on device state.
		return 10;
	}
}
