/*
 * Adapts the generic wired M-Bus configurator to Superlink C devices, so that only the serial port
 * and filter mode come from configuration. Activation sets up the translator and then runs
 * modified, which reads the filter mode from ConfigurationAdmin and the port from the component
 * properties. When the FXML controls exist, modified also pushes the port to the combo box on the
 * FX thread. initialize fixes the baud rate and addresses and hides their controls, and
 * updateConfiguration strips those same fixed entries before saving. Saved settings go to the PID
 * named in SlcWiredMbusConfiguration.
 */
package com.prividex.devices.slc.osgi.connections;

import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.LocaleSupplier;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.libserial.api.Baudrate;
import com.prividex.mbuscomm.datalink.FilteredPhysical;
import com.prividex.osgi.mbusdata.wiredmbus.WiredMbusConfigurator;

import java.io.IOException;
import java.util.Dictionary;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * With an optional configuration policy, the component also activates when nothing is stored, and
 * then port() returns its default COM0.
 */
@Designate(ocd=SlcWiredMbusConfiguration.class)
@Component(configurationPid=SlcWiredMbusConfiguration.SLC_WIRED_MBUS_PID, configurationPolicy=ConfigurationPolicy.OPTIONAL, immediate=true)
public class SlcWiredMbusConfigurator extends WiredMbusConfigurator implements ConnectionConfigurator {
  private static final Logger LOG = LoggerFactory.getLogger(SlcWiredMbusConfigurator.class);

  @TranslationKey("Wired M-Bus")
  public static final String WIRED_MBUS = "key.wiredmbus";

  @Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
  TranslatorFactoryService translatorFactory;
  @Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
  LocaleSupplier localeSupplier;
  
  HBox root = null;
  
  SlcWiredMbusConfiguration currentConfiguration = null;
  
  @Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
  ConfigurationAdmin configAdmin;
  
  /**
   * Only 38400 baud is listed, which matches the fixed speed set in initialize.
   */
  ObservableList<Baudrate> supportedBaudRates = FXCollections.observableArrayList(Baudrate.BR_38400);

  @Activate
  public void activate(ComponentContext ctx, SlcWiredMbusConfiguration properties) {
    LOG.info("Activated component "+ctx.getProperties().get("component.id"));
    translator = translatorFactory.getTranslator(SlcWiredMbusConfigurator.class);
    osgiFactory = translatorFactory;
    // Sending the activation properties through modified applies the first configuration exactly
    // the same way as later updates.
    modified(properties);
  }
  
  @Override
  public DeviceGroup getDeviceGroup() {
    return SuperlinkCGroup.getInstance();
  }
  
  @FXML
  public void initialize() {
    // These fixed values stand in for user choices, because the controls that would set them are
    // hidden below.
    cfgSpeed = Baudrate.BR_38400.getValue();
    cfgPriAddress = 251;
    cfgSecAddress = 0;
    cfgUseSecAddress = false;
    primaryDisabled.set(true);
    hideNode(true, comSpeed, lbComSpeed);
    hideNode(true, spPrimaryAddress, rbPrimary, lbPrimaryAddr);
    hideNode(true, raSecondaryAddress, rbSecondary, lbSecondaryAddr);
  }
  
  /**
   * setManaged(false) also removes each node from layout, so hidden controls leave no empty space,
   * and setDisable blocks input to them.
   */
  protected void hideNode(boolean hide, Node ... nodes) {
    for (Node node : nodes) {
      node.setDisable(hide);
      node.setVisible(!hide);
      node.setManaged(!hide);
    }
  }
  
  @Override
  protected String getConfPid() {
    return SlcWiredMbusConfiguration.SLC_WIRED_MBUS_PID;
  }

  @Override
  protected void updateConfiguration(Dictionary<String, Object> props) {
    try {
      // The speed and address entries are dropped so that the values fixed in initialize are never
      // written into this PID's configuration.
      props.remove("baudRate");
      props.remove("primaryAddress");
      props.remove("secondaryAddress");
      props.remove("useSecondaryAddress");
      // The "?" location is a multi-location binding in OSGi Configuration Admin. A new
      // configuration, whose properties are null, has its bundle location cleared before the first
      // update.
      Configuration config = configAdmin.getConfiguration(getConfPid(), "?");
      boolean isUnconfigured = config.getProperties()==null;
      if (isUnconfigured) {
        config.setBundleLocation(null);
      }
      config.update(props);
    } catch (Throwable e) {
      LOG.debug("failed to save configuration", e);
    }
  }
  
  @Modified
  public void modified(SlcWiredMbusConfiguration properties) {
    Configuration config = null;
    try {
      // super.getConfPid() bypasses the override above, so the filter mode is read from the
      // configuration under the inherited PID, not SLC_WIRED_MBUS_PID.
      config = configAdmin.getConfiguration(super.getConfPid(), "?");
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (config != null && config.getProperties() != null) {
      Object filter = config.getProperties().get("filter");
      if (filter != null) {
        LOG.debug("Filter is {}", filter);
        // valueOf throws IllegalArgumentException if the stored text names no FilterMode constant;
        // it is not caught here.
        cfgFilter = FilteredPhysical.FilterMode.valueOf(filter.toString());
      }
    }
    LOG.info("Modified WiredMbusConfiguration");
    if (properties!=null) {
      if (properties.port()!=null) {
        cfgPort = properties.port(); 
        // comPort is null until the FXML view is loaded, and in that case only cfgPort is updated.
        // The selection is posted with runLater because modified can be called off the JavaFX
        // thread.
        if (comPort != null) {
          Platform.runLater(() -> comPort.getSelectionModel().select(cfgPort));
        }
      }
    }
  }
  
  @Override
  public List<IContentDocumentation> getDocumentation() {
    return null;
  }
  
  
}
