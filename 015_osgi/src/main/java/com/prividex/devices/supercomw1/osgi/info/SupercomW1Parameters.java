/*
 * Shows the main parameters and status of a connected W1 or W2 meter, with most fields bound to
 * M-Bus records by key, and lists the warnings raised by a set of rules. activate loads the
 * translator and the FXML view. The FXML initialize callback then reads the parameter-activation
 * state and derives the operating-mode text from it. It also wires the fraud-reset checkbox to a
 * record write, rebuilds the date-time UI on each time-zone change, registers with the connection
 * and defers error-list setup to the FX thread. The rule list and its key set are static and so
 * shared by every instance. The energy-used row and the leakage and zero-flow rules depend on a
 * valid PRIVIDEX license.
 */
package com.prividex.devices.supercomw1.osgi.info;

import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
import com.prividex.fuji.osgi.datetimeservice.DateTimeService;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fuji.osgi.util.WarningRulesUtilty;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.datetime.DeviceDateTimeUIImpl;
import com.prividex.fxcomponents.datetime.SonTimeZoneType;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.prog000.device.screen.DeviceContent;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.supercomw1.W1EncoderConstants;
import com.prividex.tasks.supercomw1.W1StateOfParameters;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Fraud;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Frauded;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Leakage;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Lifetime;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1MagneticFraud;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1MagneticFraudInPast;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1NormalMode;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Radio;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1SystemError;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1ZeroFlow;
import com.prividex.xmlfile.utils.CustomDateTimeFormatter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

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

/**
 * Main controller component for all W1 and W2 devices as it displays the main parameters and the status of the
 * connected device.
 *
 */
@TranslationKey("com/prividex/devices/supercomw1/osgi/info/views/SupercomW1Parameters.fxml")
@Component(immediate = true)
public class SupercomW1Parameters extends AnchorPane implements DeviceContent, W1EncoderConstants {

	/**
	 * getName translates this key and falls back to the raw key while translator is still unset.
	 */
	@TranslationKey("Parameters")
	private static final String PARAMETERS = "key.parametersSQ1";

	protected static final Logger logs = LoggerFactory.getLogger(SupercomW1Parameters.class);

	/**
	 * The connection supplies records by key, accepts written records and has this view registered
	 * with it in initialize.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private WXDataConnection myConn;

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

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgProfessionalLicense myLicense;

	Translator translator;
	/**
	 * Created lazily the first time the operating-mode binding is evaluated, not in activate.
	 */
	Translator operatingModeTranslator = null;

	/**
	 * The annotation's string names the M-Bus record this field is bound to; the same naming
	 * scheme is used for the keys read and written through myConn.
	 */
	@BoundMBusRecord("FabricationNumber-0-0-0-0")
	@FXML
	SonRadioAddressField qlFabNumber;

	@BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
	@FXML
	QuantifiedText qtFwVersion;

	@BoundMBusRecord("Date-0-4-0-0")
	@FXML
	QuantifiedDate qtComissioningDate;

	@BoundMBusRecord("Status-0-0-0-0")
	@FXML
	QuantifiedInteger qlStatus;

	@BoundMBusRecord("ErrorFlags-0-0-0-0")
	@FXML
	QuantifiedLong qlErrorFlags;

	@BoundMBusRecord("OperatingTimeBattery-0-0-0-0")
	@FXML
	QuantifiedLong qlDeviceUseDuration;

	@BoundMBusRecord("DeviceSpecificEnergy0-0-0-0-0")
	@FXML
	QuantifiedInteger qiEnergyUsed;

	/**
	 * This is not an FXML node: it is set in setInitialValues and is the only dependency of the
	 * qtOperatingMode binding.
	 */
	@BoundMBusRecord("StateOfParameterActivation-0-0-0-0")
	IntegerProperty qlStateOfParameters = new SimpleIntegerProperty();

	/**
	 * No record key here, because the text is computed from qlStateOfParameters rather than read
	 * from the device.
	 */
	@FXML
	QuantifiedText qtOperatingMode;

	@BoundMBusRecord("Date-0-1-0-0")
	@FXML
	QuantifiedDate qtDateOfFraud;

	@BoundMBusRecord("DurationOfTariff-0-1-0-0")
	@FXML
	QuantifiedLong qlFraudDuration;

	@BoundMBusRecord("CumulationCounter-0-1-0-0")
	@FXML
	QuantifiedLong qlFraudCount;

	@BoundMBusRecord("Date-0-2-0-0")
	@FXML
	QuantifiedDate qtDateOfMagneticFraud;

	@BoundMBusRecord("DurationOfTariff-0-2-0-0")
	@FXML
	QuantifiedLong qlMagneticFraudDuration;

	@BoundMBusRecord("CumulationCounter-0-2-0-0")
	@FXML
	QuantifiedLong qlMagneticFraudCount;

	@FXML
	CheckBox cbResetFraud;

	@FXML
	AnchorPane deviceDateTime;

	@FXML
	SonErrorsListComponent errorsComponent;

	@FXML
	NotificationButton nbErrorInfo;

	@FXML
	Label lbEnergyUsed;

	@FXML
	Separator seResetFrauds;

	@FXML
	GridPane gpParameters;

	@FXML
	Pane col0, col1, col2, col3;

	@TranslationKey("No description available")
	public static final String NO_DESCRIPTION_KEY = "key.nodescription";

	@TranslationKey("No resolution information available")
	public static final String NO_RESOLUTION_KEY = "key.noresolution";

	private long deltaTime = 0;

	private DateFormat format = new CustomDateTimeFormatter("yyyy-MM-dd'T'HHmm");

	private DateFormat deviceFormat = new CustomDateTimeFormatter("yyyy-MM-dd'T'HHmm");

	private final int EXIT_SLEEP_MODE = 0xAC;

	@BoundMBusRecord("Status-0-0-0-0")
	private IntegerProperty status = new SimpleIntegerProperty();

	boolean localChange = false;

	Map<String, DeviceOption<?>> emptyOptions;

	/**
	 * Rules shown to every license; the leakage and zero-flow rules are appended only for a valid
	 * PRIVIDEX edition.
	 */
	private static final List<MbusRecordRule<? extends TaskAlert>> defaultRulesList = Stream
			.of(new WarningRuleSupercomW1Fraud(), new WarningRuleSupercomW1Frauded(),
					new WarningRuleSupercomW1MagneticFraud(), new WarningRuleSupercomW1MagneticFraudInPast(),
					new WarningRuleSupercomW1NormalMode(), new WarningRuleSupercomW1Lifetime(),
					new WarningRuleSupercomW1Radio(), new WarningRuleSupercomW1SystemError())
			.collect(Collectors.toList());

	/**
	 * The extra capacity of 5 leaves room for the two license-dependent rules added in
	 * initializeErrorComponents.
	 */
	static List<MbusRecordRule<? extends TaskAlert>> rulesList = new ArrayList<MbusRecordRule<? extends TaskAlert>>(
			defaultRulesList.size() + 5);
	/**
	 * Holds the string form of every key read by any rule in rulesList; it is used to fetch the
	 * records handed to the error components and to register for updates.
	 */
	static Set<String> rulesListKeys;
	static {
		// Seeds the list with the default rules only, so the keys computed below cover just those
		// rules until a licensed instance rebuilds both.
		rulesList.addAll(defaultRulesList);

		rulesListKeys = new HashSet<>();
		for (MbusRecordRule<? extends TaskAlert> r : rulesList) {
			for (IMbusKey k : r.getRuleMbusKeys()) {
				rulesListKeys.add(k.toString());
			}
		}
	}

	/**
	 * The binding is created with no dependencies, so it is evaluated on first read and keeps that
	 * value rather than tracking later license changes.
	 */
	private BooleanBinding prividexLicense;

	/**
	 * The translator must exist before loading the FXML, because its current bundle supplies the
	 * view's texts.
	 */
	@Activate
	public void activate(ComponentContext context) {
		FrameworkUtil.getBundle(this.getClass()).getBundleContext();
		translator = translatorFactory.getTranslator(SupercomW1Parameters.class);
		FxUtils.loadFxml(this, translator.getCurrentBundle());

	}

	@FXML
	public void initialize() {
		// Runs first so qlStateOfParameters already holds the device value when the operating-mode
		// binding is created below.
		setInitialValues();

		// Must be created before the visibility bindings and initializeErrorComponents, which both
		// read it.
		prividexLicense = Bindings.createBooleanBinding(() -> {
			return SonEdition.PRIVIDEX.equals(myLicense.getEdition())
					&& myLicense.getStatus() == SonLicenseStatus.VALID;
		});
		cbResetFraud.selectedProperty().addListener(new ChangeListener<Boolean>() {
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Every toggle first clears any pending clear-frauds value, so unchecking leaves
				// nothing to write; only a checked box queues a new record with value 0.
				myConn.resetValue("_APP_CLEAR_FRAUDS-0-0-0-0");
				if (newValue) {
					Collection<IMbusRecord> recList = new ArrayList<IMbusRecord>();
					recList.add(new MbusRecord(new MbusKey("_APP_CLEAR_FRAUDS-0-0-0-0"), 0));
					myConn.writeRecords(recList);
				}
			}
		});
		// Builds the UI once now; the listener below replaces it on each time-zone change.
		createDateTimeUi();
		deviceDateTimeService.getTimeZoneTypeProperty().addListener(new ChangeListener<SonTimeZoneType>() {

			@Override
			public void changed(ObservableValue<? extends SonTimeZoneType> observable, SonTimeZoneType oldValue,
					SonTimeZoneType newValue) {
				logs.debug("Timezone set to " + newValue);
				createDateTimeUi();
			}
		});
		// Re-evaluated whenever qlStateOfParameters changes; the int is cast to short before the
		// operating mode is looked up, and the enum name is shown when no translator can be
		// obtained.
		qtOperatingMode.bind(Bindings.createStringBinding(() -> {
			if (operatingModeTranslator == null && translatorFactory != null) {
				operatingModeTranslator = translatorFactory.getTranslator(W1StateOfParameters.OperatingMode.class);
			}
			if (operatingModeTranslator != null) {

				return operatingModeTranslator
						.getString(W1StateOfParameters.getOperatingMode((short) qlStateOfParameters.get()));
			} else
				return W1StateOfParameters.getOperatingMode((short) qlStateOfParameters.get()).name();
		}, qlStateOfParameters));

		// Registration happens after the bindings above are in place.
		myConn.register(this);
		// Binding managed as well as visible makes the hidden energy row take no layout space when
		// the license check fails.
		qiEnergyUsed.visibleProperty().bind(prividexLicense);
		qiEnergyUsed.managedProperty().bind(prividexLicense);
		lbEnergyUsed.visibleProperty().bind(prividexLicense);
		lbEnergyUsed.managedProperty().bind(prividexLicense);
		// Sizes column 3 to the average of column 1's and column 2's widths, so it follows those
		// columns.
		col3.prefWidthProperty().bind(col1.widthProperty().add(col2.widthProperty()).divide(2));
		initializeErrorComponents();
	}

	/**
	 * Each call builds a new UI and removes the previous one through clear(), so repeated
	 * time-zone changes leave a single instance. Column 0's minimum width becomes the larger of
	 * the labels' minimum and its current width; for example, labels needing 120 in a 90-wide
	 * column give a minimum of 120. The left and right anchors of 0 stretch the UI across the
	 * pane.
	 */
	private DeviceDateTimeUIImpl createDateTimeUi() {
		DeviceDateTimeUIImpl ui = new DeviceDateTimeUIImpl(deviceDateTimeService);
		col0.minWidthProperty().set(Math.max(ui.getLabelsMinWidth().doubleValue(), col0.getWidth()));
		ui.getLabelsPrefWidthProperty().bind(col0.widthProperty());
		deviceDateTime.getChildren().clear();
		AnchorPane.setLeftAnchor(ui, 0d);
		AnchorPane.setRightAnchor(ui, 0d);
		deviceDateTime.getChildren().add(ui);
		return ui;
	}

	/**
	 * When the connection has no activation-state record, qlStateOfParameters keeps its default of
	 * 0.
	 */
	private void setInitialValues() {
		qlFabNumber.setEditable(false);
		logs.debug("Set initial values");
		IMbusRecord deviceRec = myConn.getRecord("StateOfParameterActivation-0-0-0-0");
		if (deviceRec != null) {
			logs.debug("Set status to " + "" + deviceRec.getValueAsInteger());
			qlStateOfParameters.set(deviceRec.getValueAsInteger());
		}

	}

	/**
	 * Runs later on the FX thread so prividexLicense and the FXML nodes are in place. A licensed
	 * edition rebuilds the shared rule list and key set before they reach the error components.
	 */
	private void initializeErrorComponents() {
		Platform.runLater(() -> {
			// The list is rebuilt from the defaults with clear and addAll rather than appended to,
			// so running this again does not add the two extra rules twice.
			if (prividexLicense.get()) {
				rulesList.clear();
				rulesList.addAll(defaultRulesList);
				rulesList.add(new WarningRuleSupercomW1Leakage());
				rulesList.add(new WarningRuleSupercomW1ZeroFlow());
				// A new set replaces the shared one so that it also holds the keys read by the
				// leakage and zero-flow rules.
				rulesListKeys = new HashSet<>();
				for (MbusRecordRule<? extends TaskAlert> r : rulesList) {
					for (IMbusKey k : r.getRuleMbusKeys()) {
						rulesListKeys.add(k.toString());
					}
				}
			}
			nbErrorInfo.setAutoShow(false);
			nbErrorInfo.setUserRemovable(false);
			// The error list spans the preferred widths of columns 0 and 1 together.
			errorsComponent.prefWidthProperty().bind(col0.prefWidthProperty().add(col1.prefWidthProperty()));
			// Initial records are fetched with the same key set the rules use, after any licensed
			// rebuild above.
			errorsComponent.initialize(myConn.getRecords(rulesListKeys).values(), rulesList, translatorFactory);
			errorsComponent.enableGenericMode(true);
			// callUpdate re-reads the records for the current rule keys and refreshes both the
			// error list and the notification button with the same collection, so the two stay in
			// step.
			new WarningRulesUtilty(myConn) {
				public void callUpdate() {
					Collection<IMbusRecord> localRecords = myConn.getRecords(rulesListKeys).values();
					errorsComponent.updateErrorItems(localRecords, true);
					nbErrorInfo.updateErrorItems(localRecords, rulesList, translatorFactory);
				}
			}.register(rulesListKeys, this);
		});
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.prividex.prog000.device.screen.DeviceContent#getName()
	 */
	public String getName() {
		// The translator is set in activate; before that the untranslated key is returned.
		return translator != null ? translator.getString(PARAMETERS) : PARAMETERS;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.prividex.prog000.device.screen.DeviceContent#getContent()
	 */
	public Node getContent() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.prividex.prog000.device.screen.DeviceContent#getWeight()
	 */
	public int getWeight() {
		return 1000;
	}

}
