/*
 * A JavaFX pane that shows the readings, dates, firmware text and warning state of one device
 * served by a SupercomWXLDataConnection. Fields carrying @BoundMBusRecord name the record key each
 * one displays. The constructor stores the services and loads the FXML. initialize then fills the
 * set-day text, formats the volume fields, registers the pane with the connection and defers
 * warning setup to the FX thread. A static list of warning rules and the union of their record
 * keys is shared by every instance and drives the error list and the notification button.
 */
package com.prividex.devices.w2l.osgi.info;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.util.WarningRulesUtilty;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedDateTime;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.devices.MbusDeviceType;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.QuantifiedFieldUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLFraud;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLInstallMode;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLLeakage;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLNormalMode;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLReverseFlow;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLStorageMode;
import com.prividex.tasks.w2l.WarningRuleSupercomWxLZeroFlow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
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

@TranslationKey("com/prividex/devices/w2l/osgi/info/views/SupercomW2LDeviceDetails.fxml")
public class SupercomW2LDeviceDetails extends AnchorPane {

	private final static Logger LOG = LoggerFactory.getLogger(SupercomW2LDeviceDetails.class);
	
	/**
	 * Both radio address fields read IdentificationNumber records, told apart only by the second
	 * index of the key.
	 */
	@BoundMBusRecord("IdentificationNumber-1-0-0-0") @FXML private SonRadioAddressField raIdentificationNumber;

	@BoundMBusRecord("IdentificationNumber-0-0-0-0") @FXML private SonRadioAddressField raFabNumber;

	@BoundMBusRecord("Volume-0-0-0-0") @FXML private QuantifiedDouble qdVolume;

	@BoundMBusRecord("DeviceType-0-0-0-0") @FXML private MbusDeviceType qtDeviceType;

	/**
	 * Has no record binding of its own; its text is derived from the setDay date.
	 */
	@FXML private QuantifiedText steDayTf;

	@BoundMBusRecord("Volume-0-0-1-0") @FXML private QuantifiedDouble qdVolumeAtSetDay;

	@BoundMBusRecord("Date-0-2-0-0") @FXML private QuantifiedDate qtComissioningDate;

	@BoundMBusRecord("OtherSoftwareVersion-0-0-0-0") 
	@FXML
	private QuantifiedText qtFwVerMet;

	@BoundMBusRecord("DateAndTime-0-0-0-0") @FXML private QuantifiedDateTime qtDateAndTime;

	@FXML private SonErrorsListComponent errorsComponent;
	@FXML private NotificationButton nbErrorInfo;

		// For easy access
	@BoundMBusRecord("ErrorFlags-0-0-0-0") SimpleLongProperty qlErrorFlags = new SimpleLongProperty();
	@BoundMBusRecord("Status-0-0-0-0") SimpleIntegerProperty qlStatus = new SimpleIntegerProperty();
	
	/**
	 * Holds the set-day date; only its month is turned into the text of steDayTf.
	 */
	@BoundMBusRecord("Date-0-0-1-0") private ObjectProperty<MbusDate> setDay = new SimpleObjectProperty<MbusDate>();
	@BoundMBusRecord("DeviceSpecificValue8-0-0-0-0") private IntegerProperty loraParameters = new SimpleIntegerProperty();

	private SupercomWXLDataConnection myConn; 
	
	TranslatorFactoryService translatorFactory;
	FxUnitService unitService;
	
	public static SimpleDateFormat setDayFormat = new SimpleDateFormat("dd.MM");
	
	static List<MbusRecordRule<? extends TaskAlert>> rulesList;
	/**
	 * A set, so a key used by several rules is stored once; it selects which records are fetched
	 * and watched for warnings.
	 */
	static Set<String> rulesListKeys = new HashSet<>();
	static {
		rulesList = Stream.of(
		 		new WarningRuleSupercomWxLFraud(),
				new WarningRuleSupercomWxLInstallMode(),
				new WarningRuleSupercomWxLLeakage(),
				new WarningRuleSupercomWxLReverseFlow(),
				new WarningRuleSupercomWxLNormalMode(),
				new WarningRuleSupercomWxLStorageMode(),
				new WarningRuleSupercomWxLZeroFlow())
				.collect(Collectors.toCollection(ArrayList::new));
		for (MbusRecordRule<? extends TaskAlert> r: rulesList) {
			for (IMbusKey k: r.getRuleMbusKeys()) {
				rulesListKeys.add(k.toString());
			}
		}
	}
	
	/**
	 * Iniicialize device info tab
	 * @param translatorFactory
	 * @param unitService 
	 */
	public SupercomW2LDeviceDetails(SupercomWXLDataConnection dataConn, TranslatorFactoryService translatorFactory, FxUnitService unitService) {
		// These are assigned before the FXML is loaded because initialize, which that loading can
		// invoke, reads translatorFactory and myConn.
		this.translatorFactory = translatorFactory;
		this.unitService = unitService;
		this.myConn = dataConn;
		// The translator for this class supplies the resource bundle used for the FXML's texts.
		Translator t = translatorFactory.getTranslator(SupercomW2LDeviceDetails.class);
		FxUtils.loadFxml(this, t.getCurrentBundle());
	}
	
	@FXML
	public void initialize(){
		LOG.debug("Initialize " + this);
		// The set-day text comes from the SupercomW1LSetDayEndOfMonth translations, not from this
		// class's bundle.
		Translator t = translatorFactory.getTranslator(SupercomW1LSetDayEndOfMonth.class);
		// Covers a date that is already present before the listener is attached. Calendar.MONTH is
		// zero-based, so a March date gives 2 and value 3 is looked up.
		if (setDay.getValue() != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(setDay.getValue());
			steDayTf.setText(t.getString(
					SupercomW1LSetDayEndOfMonth.fromIntegerValue(cal.get(Calendar.MONTH) + 1)));
		}
		setDay.addListener(new ChangeListener<MbusDate>() {
			@Override
			public void changed(ObservableValue<? extends MbusDate> observable, MbusDate oldValue, MbusDate newValue) {
				// A null date leaves the previous set-day text in place rather than clearing it.
				if (newValue != null) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(newValue);
					steDayTf.setText(t.getString(
							SupercomW1LSetDayEndOfMonth.fromIntegerValue(cal.get(Calendar.MONTH) + 1)));
				}
			}
		});
		qtDeviceType.setTranslatorFactory(translatorFactory);
		// Both volume fields get the same totalizer format with argument 8, so current and set-day
		// volumes display alike.
		QuantifiedFieldUtils.totalizerFormat(qdVolume, 8);
		QuantifiedFieldUtils.totalizerFormat(qdVolumeAtSetDay, 8);
		// Called only after the set-day listener and the field formats are in place.
		myConn.register(this);
		initializeErrorComponents();
	}
	
	private void initializeErrorComponents() {
		// Deferred with Platform.runLater, so the error widgets are configured on the FX thread
		// after the current work finishes.
		Platform.runLater(() -> {
			nbErrorInfo.setAutoShow(false);
			nbErrorInfo.setUserRemovable(false);
			// Seeds the error list with the records currently held for the rule keys, together
			// with the rules that judge them.
			errorsComponent.initialize(myConn.getRecords(rulesListKeys).values(), rulesList, translatorFactory);
			errorsComponent.enableGenericMode(true);
			// Anonymous WarningRulesUtilty whose callUpdate refreshes both widgets. The this
			// passed to register is the pane, because the call sits outside the anonymous class
			// body and a lambda does not rebind this.
			new WarningRulesUtilty(myConn) {
				@Override
				public void callUpdate() {
					// A single fetch feeds both the error list and the notification button, so
					// they show the same snapshot of records.
					Collection localRecords = myConn.getRecords(rulesListKeys).values();
					errorsComponent.updateErrorItems(localRecords, false);
					nbErrorInfo.updateErrorItems(localRecords, rulesList, translatorFactory);
				}
			}.register(rulesListKeys, this);
		});
	}
	
	
}
