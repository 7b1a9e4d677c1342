/*
 * Builds a JavaFX pane that shows meter readings decoded from M-Bus records, together with the
 * warnings raised by a set of rules. The constructor stores the injected services and loads the
 * FXML layout. initialize, marked for the FXML loader, then attaches listeners, binds two
 * properties by record key, formats the volume fields, registers the pane with the data connection
 * and sets up the error widgets. The rule lists and their key set are static, so every pane shares
 * them. The error widgets are built later on the FX thread and refreshed whenever a watched record
 * changes.
 */
package com.prividex.devices.supercomw1.osgi.info;

import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.util.WarningRulesUtilty;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedDateTime;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedExtendedDouble;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.SonSetDayField;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbusutils.MbusDate;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.rules.MbusRecordRule;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value = "com/prividex/devices/supercomw1/osgi/info/views/SupercomW1DeviceDetails.fxml")
public class SupercomW1DeviceDetails extends AnchorPane {

	private static final Logger LOG = LoggerFactory.getLogger(SupercomW1DeviceDetails.class);

	@BoundMBusRecord("Volume-0-0-0-0")
	@FXML
	private QuantifiedExtendedDouble qdVolume; // active register volume

	/**
	 * Raw EN 13757 device type code. The listener in initialize turns it into text for
	 * qtDeviceType, which has no record key of its own.
	 */
	@BoundMBusRecord("DeviceType-0-0-0-0")
	private IntegerProperty deviceType = new SimpleIntegerProperty();
	@FXML
	private QuantifiedText qtDeviceType;

	/**
	 * The set day arrives as a record value and is copied into fSetDay by initialize, because that
	 * widget carries no record key itself.
	 */
	@BoundMBusRecord("Date-0-0-1-0")
	private ObjectProperty<MbusDate> setDay = new SimpleObjectProperty<>();
	@FXML
	private SonSetDayField fSetDay;

	@BoundMBusRecord("Volume-0-0-1-0")
	@FXML
	private QuantifiedExtendedDouble qdVolumeAtSetDay; // volume at set day

	@FXML
	 @BoundMBusRecord("FabricationNumber-0-0-0-0")
	private SonRadioAddressField raFabNum;
	 
	@BoundMBusRecord("IdentificationNumber-1-0-0-0")
	@FXML
	private SonRadioAddressField raIdNumMeter;

	@BoundMBusRecord("Date-0-4-0-0")
	@FXML
	private QuantifiedDate qtComissioningDate; // commissioning date

	@BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
	@FXML
	private QuantifiedText qtFwVerMet;

	@BoundMBusRecord("DateAndTime-0-0-0-0")
	@FXML
	private QuantifiedDateTime qtDateAndTime;

	@BoundMBusRecord("DateAndTime-0-0-1-0")
	@FXML
	private QuantifiedDateTime qtLastSetDay;

	@FXML
	private NotificationButton nbErrorInfo;
	@FXML
	private SonErrorsListComponent errorsComponent;

	/**
	 * Bound by key string in initialize rather than by annotation. If bindProperty throws, the
	 * stack trace is printed and both stay at zero.
	 */
	private IntegerProperty status = new SimpleIntegerProperty();
	private LongProperty detailedErrors = new SimpleLongProperty();

	/**
	 * Uses the same two record keys that status and detailedErrors are bound to in initialize.
	 */
	@BoundMBusRecord("ErrorFlags-0-0-0-0")
	SimpleLongProperty qlErrorFlags = new SimpleLongProperty();
	
	@BoundMBusRecord("Status-0-0-0-0")
	SimpleIntegerProperty qlStatus = new SimpleIntegerProperty();

	@BoundMBusRecord("DurationOfTariff-0-2-0-0")
	SimpleLongProperty qlMagneticFraudDuration = new SimpleLongProperty();

	@BoundMBusRecord("DurationOfTariff-0-1-0-0")
	SimpleLongProperty qlFraudDuration = new SimpleLongProperty();

	private WXDataConnection myConn;
	TranslatorFactoryService translatorFactory;
	Translator t;
	FxUnitService unitService;
	SuperProgProfessionalLicense myLicense;

	private BooleanBinding prividexLicense;

	/**
	 * The services are stored before the FXML is loaded, because initialize reads myConn,
	 * myLicense, unitService and translatorFactory. The translator's bundle supplies the layout's
	 * text.
	 */
	public SupercomW1DeviceDetails(WXDataConnection dataConn, TranslatorFactoryService translatorFactory,
			FxUnitService unitService, SuperProgProfessionalLicense myLicense) {
		this.translatorFactory = translatorFactory;
		this.unitService = unitService;
		this.myConn = dataConn;
		this.myLicense = myLicense;
		this.t = translatorFactory.getTranslator(SupercomW1DeviceDetails.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);

		this.raFabNum.setEditable(false);
		// Created with no dependencies, so it is evaluated on its first get and keeps that result
		// even if the license edition or status changes later.
		this.prividexLicense = Bindings.createBooleanBinding(() -> (SonEdition.PRIVIDEX.equals(myLicense.getEdition())
				&& myLicense.getStatus() == SonLicenseStatus.VALID));

		this.deviceType.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				LOG.debug("Device type set to : " + newValue.intValue());
				// The device type translator is static and created on the first change, so all
				// panes share one instance. Without a factory, the enum constant's name is shown
				// instead.
				if (dtTranslator == null && translatorFactory != null)
					dtTranslator = translatorFactory.getTranslator(EN13757_DeviceType.class);

				if (newValue != null) {
					if (dtTranslator != null)
						qtDeviceType.setText(dtTranslator.getString(EN13757_DeviceType.fromValue(newValue.intValue())));
					else
						qtDeviceType.setText(EN13757_DeviceType.fromValue(newValue.intValue()).name());
				}
			}
		});

		// Copies any value already present before the listener is added, because the listener only
		// fires on later changes. Null set days are ignored.
		if (this.setDay.getValue() != null)
			this.fSetDay.setValue(this.setDay.getValue());
		this.setDay.addListener(new ChangeListener<MbusDate>() {

			@Override
			public void changed(ObservableValue<? extends MbusDate> observable, MbusDate oldValue, MbusDate newValue) {
				if (newValue != null)
					fSetDay.setValue(newValue);
			}
		});
		
		this.qtDateAndTime.addListener(new ChangeListener<Date>() {
			@Override
			public void changed(ObservableValue<? extends Date> observable, Date oldValue, Date newValue) {
				LOG.debug("Device date and time set to : " + newValue );
			}
			
		});

		try {
			myConn.bindProperty(status, this, Arrays.asList("Status-0-0-0-0"));
			myConn.bindProperty(detailedErrors, this, Arrays.asList("ErrorFlags-0-0-0-0"));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Totals get the format "0.000" with 8 digits. The unit service is passed on to both
		// volume fields.
		totalizerFormat(qdVolume);
		totalizerFormat(qdVolumeAtSetDay);
		qdVolume.setUnitService(unitService);
		qdVolumeAtSetDay.setUnitService(unitService);

		myConn.register(this);

		initializeErrorComponents();
	}

	private void defaultFormat(QuantifiedDouble f, String format, int digits) {
		f.setNumDigits(digits);
		defaultFormat(f, format);
	}

	private void defaultFormat(QuantifiedDouble f, String format) {
		f.setFormat(format);
		resetNumber(f);
	}

	private void totalizerFormat(QuantifiedDouble f) {
		defaultFormat(f, "0.000", 8);
	}

	/**
	 * The value is set to a different number before being restored, so the field sees a real
	 * change and redraws with the new format. For example, 12.5 becomes 13.5 and then 12.5 again.
	 */
	private void resetNumber(QuantifiedDouble f) {
		Number val = f.getValue();
		// yes, twice
		f.setValue(1 + val.doubleValue());
		f.setValue(val);
	}

	/*
	 * ERRORS HANDLING
	 */

	@TranslationKey(value = "No errors")
	public static final String NO_ERRORS = "key.noerrors";

	@TranslationKey(value = "Errors detected: check the errors screen for more details")
	public final static String ERRORS_DETECTED = "key.errorsdetected";

	/**
	 * These eight rules apply to every pane. This list itself is never modified, so it is the base
	 * each time the license adds rules.
	 */
	private final static List<MbusRecordRule<? extends TaskAlert>> defaultRulesList = Stream
			.of(new WarningRuleSupercomW1Fraud(), new WarningRuleSupercomW1Frauded(),
					new WarningRuleSupercomW1MagneticFraud(), new WarningRuleSupercomW1MagneticFraudInPast(),
					new WarningRuleSupercomW1NormalMode(), new WarningRuleSupercomW1Lifetime(),
					new WarningRuleSupercomW1Radio(), new WarningRuleSupercomW1SystemError())
			.collect(Collectors.toCollection(ArrayList::new));
	/**
	 * Mutable copy with spare capacity for the license-only rules. Because it is static, rules
	 * added for one licensed pane remain for panes created afterwards.
	 */
	static List<MbusRecordRule<? extends TaskAlert>> rulesList = new ArrayList<>(defaultRulesList.size() + 5);
	static {
		rulesList.addAll(defaultRulesList);
	}

	/**
	 * Union of the record keys used by every rule, in string form. That same form is passed to
	 * getRecords and register.
	 */
	static Set<String> rulesListKeys;
	static {
		rulesListKeys = new HashSet<>();
		for (MbusRecordRule<? extends TaskAlert> r : rulesList) {
			for (IMbusKey k : r.getRuleMbusKeys()) {
				rulesListKeys.add(k.toString());
			}
		}
	}

	private void initializeErrorComponents() {

		// Runs on the FX thread. The license binding is read for the first time here.
		Platform.runLater(() -> {
			// add additional rules depending on license
			if (prividexLicense.get()) {
				// Clearing before re-adding stops repeated licensed panes from stacking copies.
				// Two licensed panes still yield 10 rules, not 12.
				rulesList.clear();
				rulesList.addAll(defaultRulesList);
				rulesList.add(new WarningRuleSupercomW1Leakage());
				rulesList.add(new WarningRuleSupercomW1ZeroFlow());
				// A new set replaces the shared one, so the record keys of the two added rules are
				// watched as well.
				rulesListKeys = new HashSet<>();
				for (MbusRecordRule<? extends TaskAlert> r : rulesList) {
					for (IMbusKey k : r.getRuleMbusKeys()) {
						rulesListKeys.add(k.toString());
					}
				}
			}

			this.nbErrorInfo.setAutoShow(false);
			this.nbErrorInfo.setUserRemovable(false);

			// The list is seeded with the records currently held for the watched keys.
			errorsComponent.initialize(myConn.getRecords(rulesListKeys).values(), rulesList, translatorFactory);
			errorsComponent.enableGenericMode(true);

			// callUpdate re-reads the records on each notification and pushes them to both the
			// list and the button. It reads the static key set and rule list at the time it is
			// called.
			new WarningRulesUtilty(myConn) {
				public void callUpdate() {

					Collection localRecords = myConn.getRecords(rulesListKeys).values();
					errorsComponent.updateErrorItems(localRecords, false);
					nbErrorInfo.updateErrorItems(localRecords, rulesList, translatorFactory);

				}
			}.register(rulesListKeys, SupercomW1DeviceDetails.this);

		});
	}

	/*
	 * TRANSLATION
	 */

	private static Translator dtTranslator;

}
