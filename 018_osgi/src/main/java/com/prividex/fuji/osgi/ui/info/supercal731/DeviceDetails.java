/*
 * Displays a Supercal 731 reading as a JavaFX panel whose fields are tied to M-Bus records by key
 * through annotations. The constructor stores the services and data connection and loads the FXML.
 * initialize() then formats the numeric fields, wires visibility and disable bindings to the
 * input-type and tariff-mask properties, seeds the two input counters from the connection and
 * registers the panel with it. Only after that registration does it set up, on the FX thread, the
 * error list and notification button. A WarningRulesUtilty registration refreshes them through
 * callUpdate from the records named by the shared static warning-rule keys.
 */
package com.prividex.fuji.osgi.ui.info.supercal731;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecords;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.util.WarningRulesUtilty;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedDateTime;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.devices.MbusDeviceType;
import com.prividex.fxcomponents.devices.supercal5.Sc5EnergyMeterType;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.supercal5.Supercal5InputMode;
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
import com.prividex.units.conversion.PhysicalQuantity;

import java.util.ArrayList;
import java.util.Collection;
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
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Contains field for displaying data of Supercal 731
 * 
 * 
 */
@SuppressWarnings("restriction")
@TranslationKey("com/prividex/fuji/osgi/ui/info/supercal731/views/DeviceDetails.fxml")
public class DeviceDetails extends AnchorPane {
  
  private static final Logger LOG = LoggerFactory.getLogger(DeviceDetails.class);

  

  @BoundMBusRecord("FabricationNumber-0-0-0-0")
  @FXML
  QuantifiedLong qtFabNumMet;

  @BoundMBusRecord("Date-0-55-0-0")
  @FXML
  QuantifiedDate qtComissioningDate;

  @BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
  @FXML
  QuantifiedText qtFwVerMet;

  @BoundMBusRecord("FlowTemperature-0-0-0-0")
  @FXML
  QuantifiedDouble qtTemperatureHigh;

  @BoundMBusRecord("ReturnTemperature-0-0-0-0")
  @FXML
  QuantifiedDouble qtTemperatureLow;

  @BoundMBusRecord("VolumeFlow-0-0-0-0")
  @FXML
  QuantifiedDouble qtFlow;

  @BoundMBusRecord("DateAndTime-0-0-0-0")
  @FXML
  QuantifiedDateTime qtDateAndTime;

  @BoundMBusRecord("EnergyMeterType-0-0-0-0")
  @FXML
  Sc5EnergyMeterType qtMeterType;
  
  @BoundMBusRecord("Energy-0-0-0-0")
  @FXML
  QuantifiedDouble qtEnergyTariff0;
  
  /**
   * Tariff labels have no record binding; they are only disabled together with their tariff values
   * through the visibleData mask.
   */
  @FXML
  Label lbEnergyTariff1;

  @BoundMBusRecord("Energy-0-1-0-0")
  @FXML
  QuantifiedDouble qtEnergyTariff1;

  @FXML
  Label lbEnergyTariff2;

  @BoundMBusRecord("Energy-0-2-0-0")
  @FXML
  QuantifiedDouble qtEnergyTariff2;

  
  @BoundMBusRecord("Volume-0-0-0-0")
  @FXML
  QuantifiedDouble qtVolume;
  
  @BoundMBusRecord("Power-0-0-0-0")
  @FXML
  QuantifiedDouble qtPower;
  
  @FXML
  Label lbVolumeTariff1;

  @BoundMBusRecord("Volume-0-1-0-0")
  @FXML
  QuantifiedDouble qtVolumeTariff1;

  @FXML
  Label lbVolumeTariff2;

  @BoundMBusRecord("Volume-0-2-0-0")
  @FXML
  QuantifiedDouble qtVolumeTariff2;
  
  @BoundMBusRecord("IdentificationNumber-1-0-0-0")
  @FXML
  QuantifiedInteger qtCounter1IdNum;

  @BoundMBusRecord("DeviceType-1-0-0-0")
  @FXML
  MbusDeviceType qtCounter1DevType;
  
  /**
   * Not shown on screen: holds counter 1's input type, and initialize() hides counter 1's ID,
   * device type and total while it equals Supercal5InputMode.STATE_INPUT's integer value.
   */
  @BoundMBusRecord("InputType-1-0-0-0")
  IntegerProperty counter1Type = new SimpleIntegerProperty();
  
  /**
   * Bit mask for the tariff fields: bit 0x01 enables tariff 1 and bit 0x02 tariff 2, so 3 enables
   * both and 2 only tariff 2.
   */
  @BoundMBusRecord("DeviceSpecificValue39-0-0-0-0")
  LongProperty visibleData = new SimpleLongProperty();

  /**
   * One display field accepts any of three alternative records for counter 1; initInputCounter
   * seeds it from whichever of these the connection already holds.
   */
  @BoundMBusRecords({
    @BoundMBusRecord("Energy-1-0-0-0"),
    @BoundMBusRecord("Volume-1-0-0-0"),
    @BoundMBusRecord("Dimensionless-1-0-0-0")})
  @FXML
  QuantifiedDouble qtCounter1Tot;

  @BoundMBusRecord("IdentificationNumber-2-0-0-0")
  @FXML
  QuantifiedInteger qtCounter2IdNum;

  @BoundMBusRecord("DeviceType-2-0-0-0")
  @FXML
  MbusDeviceType qtCounter2DevType;
  
  /**
   * Same role as counter1Type, for counter 2.
   */
  @BoundMBusRecord("InputType-2-0-0-0")
  IntegerProperty counter2Type = new SimpleIntegerProperty();
  
  @BoundMBusRecords({
    @BoundMBusRecord("Energy-2-0-0-0"),
    @BoundMBusRecord("Volume-2-0-0-0"),
    @BoundMBusRecord("Dimensionless-2-0-0-0")})
  @FXML
  QuantifiedDouble qtCounter2Tot;

  @FXML
  SonErrorsListComponent elErrors;

  @FXML
  private NotificationButton nbErrorInfo;
  
  /**
   * Column headers for the counter rows, visible while at least one counter is enabled.
   */
  @FXML Label lbCntIdNum;
  
  @FXML Label lbCntDevType;
  
  @FXML Label lbCntTot;
  
  /**
   * Source of the counter records and the warning-rule records; register(this) hands it this
   * panel.
   */
  private Supercal731DataConnection myConn;


  /** Translation factory service */
  TranslatorFactoryService translatorFactory;
  FxUnitService unitService;
  
  // translated string
  @TranslationKey("No errors")
  public static final String NO_ERRORS = "key.noerrors";

  @TranslationKey("Errors detected: check the errors screen for more details")
  public static final String ERRORS_DETECTED = "key.errorsdetected";

  
  /**
   * The fixed Supercal 5 warning rules checked against this meter's records, built once when the
   * class loads.
   */
  private static final List<MbusRecordRule<? extends TaskAlert>> defaultRulesList =
      Stream.of(
              new WarningRuleSupercal5ADRef1(),
              new WarningRuleSupercal5ADRef2(),
              new WarningRuleSupercal5ADSensor1(),
              new WarningRuleSupercal5ADSensor2(),
              
              new WarningRuleSupercal5Temp1Min(),
              new WarningRuleSupercal5Temp1Max(),
              new WarningRuleSupercal5Temp2Min(),
              new WarningRuleSupercal5Temp2Max(),
              
              new WarningRuleSupercal5FlowSaturation(),
              new WarningRuleSupercal5CaseOpen(),
              new WarningRuleSupercal5MainPowerCut()            
            )
        .collect(Collectors.toList());
  /**
   * Working copy of the default rules, sized with room for five more; it is static, so every
   * DeviceDetails instance shares it.
   */
  static List<MbusRecordRule<? extends TaskAlert>> rulesList =
      new ArrayList<MbusRecordRule<? extends TaskAlert>>(defaultRulesList.size() + 5);
  /**
   * String forms of the M-Bus keys that the rules read; the error components fetch and watch only
   * these records.
   */
  static Set<String> rulesListKeys;

  static {
    // Runs once at class load, so rulesListKeys holds the keys of the rules present in rulesList
    // at that moment, with duplicates collapsed by the set.
    rulesList.addAll(defaultRulesList);
    rulesListKeys = new HashSet<>();
    for (MbusRecordRule<? extends TaskAlert> r : rulesList) {
      for (IMbusKey k : r.getRuleMbusKeys()) {
        rulesListKeys.add(k.toString());
      }
    }
  }
  
  /**
   * @param dataConn {@link Supercal731DataConnection}
   * @param translatorFactory {@link TranslatorFactoryService}
   * @param unitService {@link FxUnitService}
   */
  public DeviceDetails(
      Supercal731DataConnection dataConn,
      TranslatorFactoryService translatorFactory,
      FxUnitService unitService) {
    
    new Sc5EnergyMeterType();
    
    // Initialize references
    this.translatorFactory = translatorFactory;
    // These references are stored before the FXML is loaded below because initialize() reads
    // translatorFactory, unitService and myConn.
    this.unitService = unitService;
    
    this.myConn = dataConn;
    
    final Translator t = translatorFactory.getTranslator(DeviceDetails.class);

    // Loads the view with this class's resource bundle, so the translated texts resolve from the
    // current bundle.
    FxUtils.loadFxml(this, t.getCurrentBundle());
  }
  

  /**
   * The order matters: formats and unit services are set before the counters are seeded and before
   * myConn.register(this), and the error components are set up last.
   */
  @FXML
  public void initialize() {

    LOG.debug("Initialize "+this);
    
    // initialize totalizers
    qtCounter1Tot.setValue(1);
    qtCounter2Tot.setValue(1);
    // Setting 1 and then 0 makes each value change at least once, so the fields refresh even if
    // they already held 0: 0 to 1 to 0.
    qtCounter1Tot.setValue(0);
    qtCounter2Tot.setValue(0);
    
    // configure the button
    nbErrorInfo.setAutoShow(false);
    nbErrorInfo.setUserRemovable(false);
    // The button starts with an empty error item until the first rule-based update replaces it.
    nbErrorInfo.addNotification(NotificationUtils.constructEmptyErrorItem(translatorFactory));

    
    // A counter is enabled when its input type differs from the state-input mode; if counter1Type
    // equals STATE_INPUT's integer value, counter 1's fields are hidden, and the headers stay only
    // if counter 2 is enabled.
    BooleanBinding counter1Enabled = Bindings.equal(Supercal5InputMode.STATE_INPUT.getIntegerValue(), counter1Type).not();
    BooleanBinding counter2Enabled = Bindings.equal(Supercal5InputMode.STATE_INPUT.getIntegerValue(), counter2Type).not();
    BooleanBinding cntLblVisible = counter1Enabled.or(counter2Enabled);
    
    // Each tariff flag tests one bit of visibleData: 1 enables only tariff 1, 2 only tariff 2, 3
    // both, and 0 neither.
    BooleanBinding tariff1Enabled = Bindings.createBooleanBinding(() -> (visibleData.get() & 0x01L) > 0, visibleData);
    BooleanBinding tariff2Enabled = Bindings.createBooleanBinding(() -> (visibleData.get() & 0x02L) > 0, visibleData);

    lbCntIdNum.visibleProperty().bind(cntLblVisible);
    lbCntDevType.visibleProperty().bind(cntLblVisible);
    lbCntTot.visibleProperty().bind(cntLblVisible);

    qtCounter1DevType.visibleProperty().bind(counter1Enabled);
    qtCounter2DevType.visibleProperty().bind(counter2Enabled);

    qtCounter1Tot.visibleProperty().bind(counter1Enabled);
    qtCounter2Tot.visibleProperty().bind(counter2Enabled);

    qtCounter1IdNum.visibleProperty().bind(counter1Enabled);
    qtCounter2IdNum.visibleProperty().bind(counter2Enabled);

    
    // Tariff fields and labels are disabled, not hidden, unlike the counter fields.
    qtEnergyTariff1.disableProperty().bind(tariff1Enabled.not());
    qtVolumeTariff1.disableProperty().bind(tariff1Enabled.not());

    qtEnergyTariff2.disableProperty().bind(tariff2Enabled.not());
    qtVolumeTariff2.disableProperty().bind(tariff2Enabled.not());

    lbEnergyTariff1.disableProperty().bind(tariff1Enabled.not());
    lbVolumeTariff1.disableProperty().bind(tariff1Enabled.not());
    
    lbEnergyTariff2.disableProperty().bind(tariff2Enabled.not());
    lbVolumeTariff2.disableProperty().bind(tariff2Enabled.not());
    
    
    // Temperature formats
    defaultTemperatureFormat(qtTemperatureHigh);
    defaultTemperatureFormat(qtTemperatureLow);
    qtTemperatureHigh.setUnitService(unitService);
    // Temperatures can fall below zero, so negative numbers are enabled for both temperature
    // fields.
    qtTemperatureHigh.setEnableNegativeNumbers(true);
    qtTemperatureLow.setUnitService(unitService);
    qtTemperatureLow.setEnableNegativeNumbers(true);
    
    // Flow format
    qtFlow.setUnitService(unitService);

    // Total quantity formats
    totalizerFormat(qtEnergyTariff0);
    totalizerFormat(qtEnergyTariff1);
    totalizerFormat(qtEnergyTariff2);
    totalizerFormat(qtVolume);
    totalizerFormat(qtVolumeTariff1);
    totalizerFormat(qtVolumeTariff2);

    // Unit services for total quantities
    qtEnergyTariff0.setUnitService(unitService);
    qtEnergyTariff1.setUnitService(unitService);
    qtEnergyTariff2.setUnitService(unitService);
    
    qtVolume.setUnitService(unitService);
    qtPower.setUnitService(unitService);

    qtVolumeTariff1.setUnitService(unitService);
    qtVolumeTariff2.setUnitService(unitService);

    // Initialize counters
    initInputCounter(1, qtCounter1Tot);
    initInputCounter(2, qtCounter2Tot);

    // Default formats
    defaultFormat(qtFlow, "0.000");
    defaultFormat(qtPower, "0.000");
    
    // Translators (use unique translator)
    qtMeterType.setTranslatorFactory(translatorFactory);
    qtCounter1DevType.setTranslatorFactory(translatorFactory);
    qtCounter2DevType.setTranslatorFactory(translatorFactory);
    
    // register actual class
    myConn.register(this);
    
    // after actual class is registered, initialize error list components
    initializeErrorComponents();
  }

  /**
   * Formats a counter total and seeds it from the connection's current record, trying the Volume
   * key, then Energy, then Dimensionless for the given counter number; for counter 2 it first asks
   * for "Volume-2-0-0-0". The unit service always comes from that counter's Energy key. The
   * physical unit is applied only when the found record is a PhysicalQuantity, and with no record
   * the field keeps its earlier value.
   */
  private void initInputCounter(int counter, QuantifiedDouble qtCounter) {
    totalizerFormat(qtCounter);
    qtCounter.setUnitService(unitService.getUnitService("Energy-" + counter + "-0-0-0"));
    IMbusRecord rec1 = myConn.getConnectionRecord("Volume-" + counter + "-0-0-0");
    if (rec1 == null) {
      rec1 = myConn.getConnectionRecord("Energy-" + counter + "-0-0-0");
    }
    if (rec1 == null) {
      rec1 = myConn.getConnectionRecord("Dimensionless-" + counter + "-0-0-0");
    }
    if (rec1 != null) {
      qtCounter.setValue(rec1.getValueAsDouble());
      if (rec1 instanceof PhysicalQuantity) {
        LOG.debug("Counter " + counter + " is {} with value {} and unit {}", rec1, rec1.getValueAsDouble(), rec1.getUnit());
        qtCounter.setPhysicalUnit((PhysicalQuantity) rec1);
      } else {
        LOG.debug("Counter " + counter + " is {} with value {} and unit {}, but not physical unit", rec1, rec1.getValueAsDouble(), rec1.getUnit());
      }
    } else {
      LOG.debug("Counter " + counter + " is null");
    }
  }
  
  /**
   * Configures a quantified double as temperature.
   * 
   * @param f - quantified double
   */
  private void defaultTemperatureFormat(QuantifiedDouble f) {
    defaultFormat(f, "0.0");
  }

  /**
   * The digit count is set before the format, so the redisplay in resetNumber uses both.
   */
  private void defaultFormat(QuantifiedDouble f, String format, int digits) {
    f.setNumDigits(digits);
    defaultFormat(f, format);
  }

  /**
   * Applies format to a quantified double and reformats it
   * 
   * @param f - quantified double
   * @param format - format
   */
  private void defaultFormat(QuantifiedDouble f, String format) {
    f.setFormat(format);
    resetNumber(f);
  }

  /**
   * Sets numeric format for total quantities (for example H.C.A. or energy)
   * 
   * @param f - quantified double
   */
  private void totalizerFormat(QuantifiedDouble f) {
    // Totals use an integer pattern with nine digits.
    defaultFormat(f, "0", 9);
  }

  /**
   * Forces the number to be redisplayed by briefly setting a different value and then restoring
   * the previous one (useful when digit format changes)
   * 
   * @param f - quantified double
   */
  private void resetNumber(QuantifiedDouble f) {
    // With a value of 12.5 the field is set to 13.5 and then back to 12.5, so listeners see two
    // changes although the final value is unchanged.
    Number val = f.getValue();
    f.setValue(1.0 + val.doubleValue());
    f.setValue(val);
  }
  
  /**
   * Deferred with Platform.runLater so it runs on the FX application thread after initialize() has
   * returned and the panel is registered with the connection. It fills the error list from the
   * current rule records, then registers an update callback keyed on rulesListKeys.
   */
  private void initializeErrorComponents() {
    Platform.runLater(() -> {
      // configure the button
      nbErrorInfo.setAutoShow(false);
      nbErrorInfo.setUserRemovable(false);

      // populate the list
      elErrors.initialize(myConn.getRecords(rulesListKeys).values(), rulesList, translatorFactory);
  
      // enable generic mode of the error list
      elErrors.enableGenericMode(true);
  
      // Inside this lambda, this is the DeviceDetails instance, passed as the owner of the
      // registration.
      new WarningRulesUtilty(myConn, "DeviceDetails") {
        @Override
        public void callUpdate() {
          // Fetched again on each update, so the list and button see the latest records instead of
          // those read at setup.
          Collection<IMbusRecord> localRecords = myConn.getRecords(rulesListKeys).values();
          DeviceDetails.this.elErrors.setRecords(localRecords);
          DeviceDetails.this.elErrors.enableGenericMode(true);
          DeviceDetails.this.elErrors.updateErrorItems(localRecords, false);
          DeviceDetails.this.nbErrorInfo.updateErrorItems(localRecords, rulesList, translatorFactory);
        }
      }.register(rulesListKeys, this);
    });
  }

}
