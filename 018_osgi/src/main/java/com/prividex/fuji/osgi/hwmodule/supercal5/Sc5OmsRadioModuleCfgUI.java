/*
 * Builds the JavaFX settings pane for a radio module: radio address, encryption mode and AES key,
 * transmit mode and interval, plus a radio calendar. The constructor loads the FXML, and that load
 * runs initialize. initialize links each choice box to an integer property in both directions,
 * sets the interval range and tooltip, hands the pane to the configurator and embeds the calendar.
 * A configurator reads and writes the values through the getters, which expose numeric codes
 * rather than enum choices.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.Sc5DeviceStateService;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.SonAesKeyField;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarHoursModule;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarUIImpl;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonLicense;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.supercal5.Supercal5SecurityMode;
import com.prividex.tasks.supercal5.Supercal5wMbusCommunicationMode;
import com.prividex.units.conversion.DurationUnit;
import com.sun.javafx.collections.ImmutableObservableList;

import java.time.Duration;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/hwmodule/supercal5/views/Sc5OmsRadioModuleCfgUI.fxml")
public class Sc5OmsRadioModuleCfgUI extends AnchorPane {
   protected static final Logger LOG = LoggerFactory.getLogger(Sc5OmsRadioModuleCfgUI.class);
   private final Translator translator;
   /**
    * Stays null when the constructor receives any other configurator type, and initialize then
    * skips registering the pane.
    */
   private Sc5OmsRadioConfigurator configurator;
   TranslatorFactoryService translatorFactory;
   @FXML
   SonRadioAddressField radioAddress;
   @FXML
   ChoiceBox<Supercal5SecurityMode> encryptionMethod;
   @FXML
   SonAesKeyField encryptionKey;
   @FXML
   ChoiceBox<Supercal5wMbusCommunicationMode> txMode;
   @FXML
   QuantifiedInteger txInterval;
   @FXML
   Pane radioContentAp;
   RadioCalendarUIImpl<SC5RadioCalendarController> radioCalendarUI;
   /**
    * Numeric code of the selected security mode, kept in step with encryptionMethod in both
    * directions; getEncryptionMode exposes this property.
    */
   IntegerProperty encryptionMode = new SimpleIntegerProperty();
   /**
    * Numeric code of the selected communication mode, kept in step with txMode the same way;
    * getTxMode exposes this property.
    */
   IntegerProperty transmitMode = new SimpleIntegerProperty();
   private Sc5DeviceStateService stateService;
   private final Supercal731DataConnection myConn;
   private final SonLicense myLicense;

   public Sc5OmsRadioModuleCfgUI(Configurator<Sc5HwModule> cfg, Supercal731DataConnection conn, SonLicense license) {
      translatorFactory = FxUtils.getTranslatorService(this);
      translator = translatorFactory.getTranslator(Sc5OmsRadioModuleCfgUI.class);
      if (cfg instanceof Sc5OmsRadioConfigurator) {
         LOG.debug("Sc5OmsRadioConfigurator configurator");
         configurator = (Sc5OmsRadioConfigurator) cfg;
      } else {
         LOG.debug("Unknown configurator");
      }

      // The connection and configurator are assigned before the FXML load because initialize,
      // which the load invokes, reads both.
      myConn = conn;
      myLicense = license;
      FxUtils.loadFxml(this, translator.getCurrentBundle());
   }

   @FXML
   public void initialize() {
      // Only NONE, MODE_5 and MODE_7 are offered, and NONE is preselected before the listeners are
      // attached.
      encryptionMethod.setItems(new ImmutableObservableList(new Supercal5SecurityMode[] { Supercal5SecurityMode.NONE,
            Supercal5SecurityMode.MODE_5, Supercal5SecurityMode.MODE_7 }));
      encryptionMethod.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5SecurityMode.class));
      encryptionMethod.valueProperty().set(Supercal5SecurityMode.NONE);
      // Choice box to code and back: each listener writes the other side. The echo stops after one
      // round trip because setting a property to the same enum constant or the same int fires no
      // change.
      encryptionMethod.valueProperty().addListener((observable, oldValue, newValue) -> {
         LOG.debug("encryptionMethod set to {}", newValue.getIntegerValue());
         encryptionMode.set(newValue.getIntegerValue());
      });
      encryptionMode.addListener((observable, oldValue, newValue) -> {
         LOG.debug("encryptionMode set to {}", Supercal5SecurityMode.fromIntegerValue(newValue.intValue()));
         encryptionMethod.setValue(Supercal5SecurityMode.fromIntegerValue(newValue.intValue()));
      });
      // Only C1 and T1 are offered; C1 is preselected before its listeners exist, so that first
      // value is not pushed to transmitMode.
      txMode.setItems(new ImmutableObservableList(new Supercal5wMbusCommunicationMode[] {
            Supercal5wMbusCommunicationMode.C1, Supercal5wMbusCommunicationMode.T1 }));
      txMode.setConverter(EnumUtils.getConverter(translatorFactory, Supercal5wMbusCommunicationMode.class));
      txMode.valueProperty().set(Supercal5wMbusCommunicationMode.C1);
      txMode.valueProperty().addListener((observable, oldValue, newValue) -> {
         LOG.debug("txMode set to {}", newValue.getIntegerValue());
         transmitMode.set(newValue.getIntegerValue());
      });
      transmitMode.addListener((observable, oldValue, newValue) -> {
         LOG.debug("transmitMode set to {}", Supercal5wMbusCommunicationMode.fromIntegerValue(newValue.intValue()));
         txMode.setValue(Supercal5wMbusCommunicationMode.fromIntegerValue(newValue.intValue()));
      });
      // The tooltip shows the interval in readable form. For example, 90 becomes 90000 ms, giving
      // "PT1M30S", which is shown as "1m30s", and 3600 is shown as "1h".
      txInterval.addListener((observable, oldValue, newValue) -> {
         txInterval.setTooltip(new Tooltip(Duration.ofMillis(newValue.intValue() * 1000).toString().replace("P", "")
               .replace("T", "").toLowerCase()));
      });
      txInterval.setUnit(DurationUnit.SECONDS.getUnit());
      // Bounds are in seconds. At the maximum of 65535 the millisecond product in the tooltip is
      // 65,535,000, which still fits in an int.
      txInterval.setMin(30);
      txInterval.setMax(65535);
      LOG.debug("Initialize {}", this);
      if (configurator != null) {
         // Registers this pane with the configurator once all controls and properties exist.
         configurator.setConfigUi(this);
      }

      radioCalendarUI = new RadioCalendarUIImpl(this.translatorFactory, RadioCalendarHoursModule.Mode.OMS);
      // Whatever the FXML placed in the container is replaced by the calendar node.
      radioContentAp.getChildren().clear();
      radioContentAp.getChildren().add(radioCalendarUI);
      SC5RadioCalendarController radioCalendarControllerImpl = new SC5RadioCalendarController(this.translatorFactory,
            this.translator, this.myConn, null);
      // Attaching the controller is deferred to a later run on the FX application thread, after
      // initialize has returned and the calendar is already in the pane.
      Platform.runLater(() -> {
         radioCalendarUI.setController(radioCalendarControllerImpl);
      });
   }

   public Property<Number> getRadioAddress() {
      return radioAddress;
   }

   public BooleanProperty getRadioAddressEditableProperty() {
      // Lets the configurator lock or unlock editing of the address.
      return radioAddress.editableProperty();
   }

   public Property<Number> getTxInterval() {
      return txInterval;
   }

   /**
    * Returns the integer code, not the enum choice; writing a code selects the matching mode in
    * the choice box.
    */
   public Property<Number> getTxMode() {
      return transmitMode;
   }

   /**
    * The AES key is exchanged as the field's text.
    */
   public StringProperty getAesKey() {
      return encryptionKey.textProperty();
   }

   public Property<Number> getEncryptionMode() {
      return encryptionMode;
   }
}
