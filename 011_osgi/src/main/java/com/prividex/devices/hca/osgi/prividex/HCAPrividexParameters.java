/*
 * Builds a JavaFX parameters page for a heat cost allocator from an FXML layout and keeps it in
 * step with device record values. OSGi activation fetches a translator and loads the FXML. The
 * FXML initialize hook then links five record properties to choice boxes in both directions and
 * sets up a rules engine that turns the status and detailed error values into warning tiles. Last,
 * it registers the page with the HCA data connection. Error tiles are rebuilt whenever either the
 * status or the detailed error value changes, and every change to the error button is queued on
 * the JavaFX application thread.
 */
package com.prividex.devices.hca.osgi.prividex;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fxcomponents.ErrorInfoItem;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.codec.CodecManufacturer;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.prog000.prividex.screen.PrividexContent;
import com.prividex.superprog.license.SuperProgPrividexLicense;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.Rule;
import com.prividex.tasks.api.rules.RulesEngine;
import com.prividex.tasks.hca.HCABatteryType;
import com.prividex.tasks.hca.HCALCDTemperatureResolution;
import com.prividex.tasks.hca.HCAManufacturerID;
import com.prividex.tasks.hca.HCAParametersStates;
import com.prividex.tasks.hca.HCAQuartzRFType;
import com.prividex.tasks.hca.warnings.WarningRuleHCABatteryLow;
import com.prividex.tasks.hca.warnings.WarningRuleHCAHandlingError;
import com.prividex.tasks.hca.warnings.WarningRuleHCAInvalidTimeClock;
import com.prividex.tasks.hca.warnings.WarningRuleHCAKeyTooLongClosed;
import com.prividex.tasks.hca.warnings.WarningRuleHCAMeasureError;
import com.prividex.tasks.hca.warnings.WarningRuleHCATemperatureOutOfRange;
import com.sun.javafx.collections.ImmutableObservableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.AnchorPane;
import javafx.util.StringConverter;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Immediate component, so it is activated as soon as its three mandatory static references are
 * bound, not when first requested.
 */
@TranslationKey("com/prividex/devices/hca/osgi/prividex/views/HCAPrividexParameters.fxml")
@Component(immediate = true)
public class HCAPrividexParameters extends AnchorPane implements PrividexContent {
  protected static final Logger LOG = LoggerFactory.getLogger(HCAPrividexParameters.class);
  /**
   * Translation key for the page title returned by getName.
   */
  @TranslationKey("Prividex Parmeters")
  private static final String PARAMETERS = "key.hcasontexparameters";

  // OSGi service dependencies
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private HCADataConnection myConn;
  /**
   * Static mandatory reference, so it is already set when activate runs; initialize and
   * addErrorInfo also use it for enum converters and error tiles.
   */
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  TranslatorFactoryService translatorFactory;
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private SuperProgPrividexLicense license;

  // FXML fields
  @BoundMBusRecord("Status-0-0-0-0")
  @FXML
  QuantifiedInteger qiStatus;
  /**
   * Each annotation string is the M-Bus record key of the value the control shows; the controls
   * themselves come from the FXML layout.
   */
  @BoundMBusRecord("FabricationNumber-0-0-0-0")
  @FXML
  QuantifiedLong qlFabricationNumber;
  @BoundMBusRecord("IdentificationNumber-0-0-0-0")
  @FXML
  QuantifiedInteger qiIdentificationNumber;
  @BoundMBusRecord("HardwareVersion-0-0-0-0")
  @FXML
  QuantifiedText qtHardwareVersion;
  @BoundMBusRecord("FabricationNumber-1-0-0-0")
  @FXML
  QuantifiedText qtProductionNFI;
  @BoundMBusRecord("NumberOfTimesTheMeterWasStopped-0-0-0-0")
  @FXML
  QuantifiedInteger qiDeviceResetCounter;
  @BoundMBusRecord("OpticalScanPeriod-0-0-0-0")
  @FXML
  QuantifiedInteger qiOpticalPeriod;
  @BoundMBusRecord("Coefficient-0-0-2-0")
  @FXML
  QuantifiedDouble qdRadiatorNTCBetaCoefficient;
  @BoundMBusRecord("Coefficient-0-0-3-0")
  @FXML
  QuantifiedDouble qdAmbientNTCBetaCoefficient;
  @BoundMBusRecord("Coefficient-0-0-4-0")
  @FXML
  QuantifiedDouble qdRemoteAmbientNTCBetaCoefficient;
  @BoundMBusRecord("Coefficient-0-0-5-0")
  @FXML
  QuantifiedDouble qdHotSideResistanceCoefficient;
  @BoundMBusRecord("Coefficient-0-0-6-0")
  @FXML
  QuantifiedDouble qdAirResistanceCoefficient1;
  @BoundMBusRecord("Coefficient-0-0-7-0")
  @FXML
  QuantifiedDouble qdEquivalentResistanceCoefficient;
  @BoundMBusRecord("Coefficient-0-0-8-0")
  @FXML
  QuantifiedDouble qdDistanceCoefficient;
  @BoundMBusRecord("EnergyRemainder-0-0-0-0")
  @FXML
  QuantifiedLong qlTotalizerOfHeatingReminder;
  @BoundMBusRecord("OnTime-0-0-0-1")
  @FXML
  QuantifiedInteger qiLimitOfBatteryUseDuration;
  @BoundMBusRecord("ManufacturerErrorFlags-0-0-0-0")
  @FXML
  QuantifiedLong qlDetailedErrors;
  @BoundMBusRecord("OnTime-0-0-0-0")
  @FXML
  QuantifiedInteger qiBatteryUseDuration;
  @BoundMBusRecord("CumulationCounter-0-10-0-0")
  @FXML
  QuantifiedInteger qiNotUsed1;
  @BoundMBusRecord("CumulationCounter-0-11-0-0")
  @FXML
  QuantifiedInteger qiNotUsed2;
  @BoundMBusRecord("CumulationCounter-0-12-0-0")
  @FXML
  QuantifiedInteger qiNotUsed3;
  @BoundMBusRecord("CumulationCounter-0-13-0-0")
  @FXML
  QuantifiedInteger qiNotUsed4;
  @BoundMBusRecord("CumulationCounter-0-14-0-0")
  @FXML
  QuantifiedInteger qiNotUsed5;
  @BoundMBusRecord("CumulationCounter-0-15-0-0")
  @FXML
  QuantifiedText qtWakeupCounter;
  @BoundMBusRecord("CumulationCounter-0-16-0-0")
  @FXML
  QuantifiedInteger qiOpticalReceivedFramesCounter;
  @BoundMBusRecord("CumulationCounter-0-17-0-0")
  @FXML
  QuantifiedInteger qiOpticalSentFramesCounter;
  @BoundMBusRecord("CumulationCounter-0-18-0-0")
  @FXML
  QuantifiedInteger qiButtonPressionCounter;
  @BoundMBusRecord("CumulationCounter-0-19-0-0")
  @FXML
  QuantifiedInteger qiMeasureCounter;
  @BoundMBusRecord("CumulationCounter-0-20-0-0")
  @FXML
  QuantifiedInteger qiAccessRightCounter;
  @BoundMBusRecord("DurationOfTariff-0-21-0-0")
  @FXML
  QuantifiedInteger qiLCDEnabledDuration;
  @BoundMBusRecord("Date-0-5-0-0")
  @FXML
  QuantifiedText qtDateOfLAstAccessRightChange;
  @BoundMBusRecord("Date-0-6-0-0")
  @FXML
  QuantifiedText qtDateOfLastRadioParametersChange;
  @BoundMBusRecord("DeviceSpecificSignedValue0-0-0-0-0")
  @FXML
  QuantifiedInteger qiCarrierSenseTreshold;
  @BoundMBusRecord("DeviceSpecificSignedValue1-0-0-0-0")
  @FXML
  QuantifiedDouble qdRCPowerAmplifier;

  /**
   * These properties have no control of their own; initialize mirrors each one both ways to its
   * matching choice box, so record values and user selections meet in the same property.
   */
  @BoundMBusRecord("InterfaceType-0-0-0-0")
  IntegerProperty communicationType = new SimpleIntegerProperty();
  @BoundMBusRecord("HighResolutionDisplay-0-0-0-0")
  IntegerProperty lcdTemperatureHighResolution = new SimpleIntegerProperty();
  /**
   * Holds the manufacturer as a code string; only a non-null three-character value is turned into
   * a choice box selection.
   */
  @BoundMBusRecord("Manufacturer-0-0-0-0")
  StringProperty manufacturerId = new SimpleStringProperty();
  @BoundMBusRecord("DeviceSpecificValue2-0-0-0-0")
  IntegerProperty batteryType = new SimpleIntegerProperty();
  @BoundMBusRecord("DeviceSpecificValue3-0-0-0-0")
  IntegerProperty quartzRFType = new SimpleIntegerProperty();

  /**
   * Lists one warning tile per rule hit found in the status and detailed error values.
   */
  @FXML
  NotificationButton nbErrorInfo;

  @FXML
  ChoiceBox<IntegerValueEnum> cbCommunicationType;

  @FXML
  ChoiceBox<IntegerValueEnum> cbLCDTemperatureHighResolution;

  @FXML
  ChoiceBox<Enum> cbManufacturerID;

  @FXML
  ChoiceBox<IntegerValueEnum> cbBatteryType;

  @FXML
  ChoiceBox<IntegerValueEnum> cbQuartzRFType;

  // used to alert the user when a warning is treated
  private List<? extends Rule<IMbusRecord, TaskWarning>> rulesList;
  /**
   * Applies every rule in rulesList to a single record; it is built in initialize before the error
   * listeners are attached.
   */
  private RulesEngine<IMbusRecord, ? extends TaskWarning> engine;
  /**
   * Stays empty, so rules are always evaluated without device options.
   */
  private Map<String, DeviceOption<?>> emptyOptions;

  /**
   * Null until activate runs; getName falls back to the raw key in that window.
   */
  private Translator translator;


  /**
   * OSGI component activate used to start constructing the view
   * 
   * @param context
   */
  @Activate
  public void activate(ComponentContext context) {
    LOG.debug("activate HCAPrividexParameters");

    // The translator must exist before the FXML load, because its current bundle is handed to that
    // load for the layout's texts.
    translator = translatorFactory.getTranslator(HCAPrividexParameters.class);
    FxUtils.loadFxml(this, translator.getCurrentBundle());
  }


  @FXML
  public void initialize() {
    LOG.debug("init HCA Prividex Parameters");
    // Created first, since addErrorInfo passes it to the engine on every check.
    emptyOptions = new HashMap<>();
    // lookup for warnings
    LOG.debug("Get M-Bus errors for : " + this);
    // A fresh list of six HCA warning rules; every check in addErrorInfo runs through all of them.
    rulesList = Stream.of(new WarningRuleHCABatteryLow(), new WarningRuleHCAHandlingError(),
        new WarningRuleHCAInvalidTimeClock(), new WarningRuleHCAKeyTooLongClosed(),
        new WarningRuleHCAMeasureError(), new WarningRuleHCATemperatureOutOfRange()).collect(Collectors.toList());
    engine = new RulesEngine<IMbusRecord, TaskWarning>(rulesList);
    LOG.debug("Found " + rulesList.size() + " rules");
    // Attached only after the engine exists, because each status or error change calls
    // addErrorInfo, which needs it.
    addErrorInfoListeners();

    // Communication modes
    StringConverter converter = EnumUtils.getConverter(translatorFactory,
        HCAParametersStates.HCACommunicationType.class);
    // Pattern shared by all four integer-backed boxes: fill with all enum constants, set a
    // translated converter, preselect from the current integer, then link both directions.
    cbCommunicationType.setItems(new ImmutableObservableList<>(HCAParametersStates.HCACommunicationType.values()));
    cbCommunicationType.setConverter(converter);
    // Preselects from what the property holds now, which is 0 unless it was set earlier, so the
    // box shows whatever fromIntegerValue returns for that number.
    cbCommunicationType.setValue(HCAParametersStates.HCACommunicationType.fromIntegerValue(communicationType.intValue()));
    // A user selection writes the constant's integer value into the property. The property
    // listener below then sets the box again; JavaFX properties fire only on a real change, so
    // once the mirrored value equals the current one the round trip stops.
    cbCommunicationType.valueProperty().addListener(new ChangeListener<IntegerValueEnum>() {

      @Override
      public void changed(ObservableValue<? extends IntegerValueEnum> observable, IntegerValueEnum oldValue,
          IntegerValueEnum newValue) {
        communicationType.setValue(newValue.getIntegerValue());
      }
    });

    // Record updates flow the other way: a new integer selects the constant fromIntegerValue
    // returns for it.
    communicationType.addListener(new ChangeListener<Number>() {

      @Override
      public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        cbCommunicationType.setValue(HCAParametersStates.HCACommunicationType.fromIntegerValue(newValue.intValue()));
      }
    });

    // Battery type
    converter = EnumUtils.getConverter(translatorFactory, HCABatteryType.class);
    cbBatteryType.setItems(new ImmutableObservableList<>(HCABatteryType.values()));
    cbBatteryType.setConverter(converter);
    // Same two-way link as the communication type, using HCABatteryType constants.
    cbBatteryType.setValue(HCABatteryType.fromIntegerValue(batteryType.intValue()));
    cbBatteryType.valueProperty().addListener(new ChangeListener<IntegerValueEnum>() {

      @Override
      public void changed(ObservableValue<? extends IntegerValueEnum> observable, IntegerValueEnum oldValue,
          IntegerValueEnum newValue) {
        batteryType.setValue(newValue.getIntegerValue());

      }
    });

    batteryType.addListener(new ChangeListener<Number>() {

      @Override
      public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        cbBatteryType.setValue(HCABatteryType.fromIntegerValue(newValue.intValue()));
      }
    });

    // LCD temperature resolution
    converter = EnumUtils.getConverter(translatorFactory, HCALCDTemperatureResolution.class);
    cbLCDTemperatureHighResolution.setItems(new ImmutableObservableList<>(HCALCDTemperatureResolution.values()));
    cbLCDTemperatureHighResolution.setConverter(converter);
    // Same two-way link again, using HCALCDTemperatureResolution constants.
    cbLCDTemperatureHighResolution.setValue(HCALCDTemperatureResolution.fromIntegerValue(lcdTemperatureHighResolution.intValue()));
    cbLCDTemperatureHighResolution.valueProperty().addListener(new ChangeListener<IntegerValueEnum>() {

      @Override
      public void changed(ObservableValue<? extends IntegerValueEnum> observable, IntegerValueEnum oldValue,
          IntegerValueEnum newValue) {
        lcdTemperatureHighResolution.setValue(newValue.getIntegerValue());
      }
    });

    lcdTemperatureHighResolution.addListener(new ChangeListener<Number>() {

      @Override
      public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        cbLCDTemperatureHighResolution.setValue(HCALCDTemperatureResolution.fromIntegerValue(newValue.intValue()));
      }
    });

    // Manufacturer ID
    converter = EnumUtils.getConverter(translatorFactory, HCAManufacturerID.class);
    cbManufacturerID.setItems(new ImmutableObservableList<>(HCAManufacturerID.values()));
    cbManufacturerID.setConverter(converter);
    // translate the code character to int
    CodecManufacturer codecMfg = new CodecManufacturer();
    // code(value, 2) packs the three-character code into two bytes, getUnsignedShort reads them
    // from offset 0 as one unsigned 16-bit number, and fromIntegerValue maps that number to a
    // constant; any other value leaves the box as it is.
    if (manufacturerId.getValue() != null && manufacturerId.getValue().length() == 3) {
      cbManufacturerID
          .setValue(HCAManufacturerID.fromIntegerValue(ByteUtils.getUnsignedShort(true, codecMfg.code(manufacturerId
              .getValue(), 2), 0)));
    }

    // Unlike the integer-backed boxes, the property receives the constant's name rather than a
    // number; the listener below converts it back if it has three characters.
    cbManufacturerID.valueProperty().addListener(new ChangeListener<Enum>() {

      @Override
      public void changed(ObservableValue<? extends Enum> observable, Enum oldValue, Enum newValue) {
        manufacturerId.setValue(newValue.name());
      }
    });

    // Shares codecMfg with the initial conversion; a null value or one of any length other than
    // three leaves the box unchanged.
    manufacturerId.addListener(new ChangeListener<String>() {

      @Override
      public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        if (newValue != null && newValue.length() == 3) {
          // translate the code character to int
          cbManufacturerID.setValue(HCAManufacturerID.fromIntegerValue(ByteUtils.getUnsignedShort(true, codecMfg
              .code(newValue, 2), 0)));
        }
      }
    });

    // HCA quartz type
    converter = EnumUtils.getConverter(translatorFactory, HCAQuartzRFType.class);
    cbQuartzRFType.setItems(new ImmutableObservableList<>(HCAQuartzRFType.values()));
    cbQuartzRFType.setConverter(converter);
    // Same two-way link as the other integer-backed boxes, using HCAQuartzRFType constants.
    cbQuartzRFType.setValue(HCAQuartzRFType.fromIntegerValue(quartzRFType.intValue()));
    cbQuartzRFType.valueProperty().addListener(new ChangeListener<IntegerValueEnum>() {

      @Override
      public void changed(ObservableValue<? extends IntegerValueEnum> observable, IntegerValueEnum oldValue,
          IntegerValueEnum newValue) {
        quartzRFType.setValue(newValue.getIntegerValue());
      }
    });

    quartzRFType.addListener(new ChangeListener<Number>() {

      @Override
      public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        cbQuartzRFType.setValue(HCAQuartzRFType.fromIntegerValue(newValue.intValue()));
      }
    });

    // register for data updates
    try {
      // Registration comes last so the page is fully wired first; a failure is only printed and
      // initialize still completes.
      myConn.register(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Adds a modification listeners for those components that give information about an error
   */
  private void addErrorInfoListeners() {
    nbErrorInfo.setAutoShow(false);
    nbErrorInfo.setUserRemovable(false);
    // Add an empty error item as placeholder
    nbErrorInfo.addNotification(NotificationUtils.constructEmptyErrorItem(translatorFactory));

    // Both listeners rebuild the whole tile set from the status and detailed error values
    // together, so a change in one keeps the other's warnings on display.
    qlDetailedErrors.addListener(new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        LOG.debug("DetailedErrors value changed to : " + newValue.longValue());
        // The clear is queued with runLater before addErrorInfo queues its tiles, and runLater
        // keeps submission order, so only the old tiles are removed; the first change also removes
        // the placeholder item added above.
        Platform.runLater(new Runnable() {
          @Override
          public void run() {
            nbErrorInfo.clear();
          }
        });
        // Detailed errors are checked before status, so their tiles are queued first.
        addErrorInfo("ErrorFlags-0-0-0-0", newValue.longValue());
        // Status is only checked once it has a value.
        if (qiStatus.getValue() != null) {
          // If detailed errors arrive before any status, only detailed error tiles are shown until
          // status changes.
          addErrorInfo("Status-0-0-0-0", qiStatus.getValue().intValue());
        }
      }
    });

    // Mirror of the listener above for status changes, keeping the same order: detailed errors
    // first, then status.
    qiStatus.addListener(new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        LOG.debug("Status value changed to : " + newValue.intValue());
        Platform.runLater(new Runnable() {
          @Override
          public void run() {
            nbErrorInfo.clear();
          }
        });
        // Skipped until detailed errors have a value.
        if (qlDetailedErrors.getValue() != null) {
          addErrorInfo("ErrorFlags-0-0-0-0", qlDetailedErrors.getValue().longValue());
        }
        // The int status is widened to long for addErrorInfo.
        addErrorInfo("Status-0-0-0-0", newValue.intValue());
      }
    });
  }


  /**
   * Add an error message for a certain record / error pair
   * 
   * @param mbusKey
   * @param error
   */
  private void addErrorInfo(String mbusKey, long error) {
    // create a fake record for checking the error
    IMbusRecord r = new MbusRecord(new MbusKey(mbusKey), error);
    // The value is wrapped in one record under the given key and all rules are applied with no
    // options; each returned tuple holds a label on the left, which is only logged, and a warning
    // on the right, which becomes a tile. For example, a status change queues one clear, then one
    // tile per rule that fires.
    for (final Tuple<String, ? extends TaskWarning> tuple : engine.apply(r, emptyOptions)) {
      LOG.debug("adding error info for : " + mbusKey + " with error value: " + error + " task: " + tuple.getLeft());
      // Tiles are built and added on the JavaFX application thread, in the same queue as the
      // preceding clear, so they land after it.
      Platform.runLater(new Runnable() {
        @Override
        public void run() {
          LOG.debug("Add warning note for : " + tuple.getRight().getMessageKey());
          ErrorInfoItem tile = NotificationUtils.constructErrorItem(tuple.getRight(), translatorFactory);
          nbErrorInfo.addNotification(tile);
        }
      });

    }
  }


  @Override
  public String getName() {
    // Before activate sets the translator, the untranslated key itself is returned as the name.
    return translator != null ? translator.getString(PARAMETERS) : PARAMETERS;
  }


  @Override
  public Node getContent() {
    // The pane itself is the page content; no wrapper node is built.
    return this;
  }


  @Override
  public int getWeight() {
    // Fixed ordering weight used when this page is placed among other Prividex contents.
    return 10;
  }

}
