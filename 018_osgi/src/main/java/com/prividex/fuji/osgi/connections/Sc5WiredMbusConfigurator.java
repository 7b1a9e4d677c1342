/*
 * Registers the SC-5 wired M-Bus connection as an immediate OSGi component on top of the inherited
 * wired configurator. Activation builds a translator, fills the superclass's translator factory
 * and ConfigurationAdmin fields, and applies the first configuration through modified. modified
 * copies the filter mode from the stored configuration into inherited cfg fields. It then copies
 * the port, baud rate, addresses and secondary-address flag from the annotation, pushing a new
 * port to the port selector on the JavaFX thread. updateConfiguration writes edited values back
 * under the SC-5 PID without the filter key.
 */
package com.prividex.fuji.osgi.connections;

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
import java.util.Enumeration;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentConstants;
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

@Designate(ocd = Sc5WiredMbusConfiguration.class)
@Component(immediate = true, configurationPid = Sc5WiredMbusConfiguration.SC5_WIRED_MBUS_PID, configurationPolicy = ConfigurationPolicy.OPTIONAL)
public class Sc5WiredMbusConfigurator extends WiredMbusConfigurator implements ConnectionConfigurator{

    @Override
    public boolean isHistorySelectionVisible() {
        return true;
    }

    private static final Logger LOG = LoggerFactory.getLogger(Sc5WiredMbusConfigurator.class);

    @TranslationKey("Wired M-Bus")
    public static final String WIRED_MBUS = "key.wiredmbus";

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    LocaleSupplier localeSupplier;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    ConfigurationAdmin configAdmin;
    
    /**
     * Six rates from 300 to 9600 baud are offered through getSupportedBaudRates, and the
     * configuration's 4800 default is among them.
     */
    ObservableList<Baudrate> supportedBaudRates = FXCollections.observableArrayList(
            Baudrate.BR_300, Baudrate.BR_600, Baudrate.BR_1200, Baudrate.BR_2400, Baudrate.BR_4800, Baudrate.BR_9600);

    @Activate
    public void activate(ComponentContext ctx, Sc5WiredMbusConfiguration properties) {
        LOG.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
        this.translator = translatorFactory.getTranslator(Sc5WiredMbusConfigurator.class);
        // The injected services go into the superclass before modified(properties), so the first
        // configuration is applied with them in place.
        super.osgiFactory = translatorFactory;
        super.configAdmin = configAdmin;
        modified(properties);
    }

    @Override
    public DeviceGroup getDeviceGroup() {
        return Supercal5Group.getInstance();
    }

    @Override
    protected ObservableList<Baudrate> getSupportedBaudRates() {
        return supportedBaudRates;
    }

    @Override
    protected String getConfPid() {
        return Sc5WiredMbusConfiguration.SC5_WIRED_MBUS_PID;
    }
    
    @Override
    protected void updateConfiguration(Dictionary<String, Object> props) {
        try {
            props.remove("filter");
            Configuration config = configAdmin.getConfiguration(getConfPid(), "?");
            // A configuration that was never updated has null properties, and it is unbound from
            // any bundle before its first save.
            boolean isUnconfigured = config.getProperties() == null;
            if (isUnconfigured) {
                config.setBundleLocation(null);
            }
            Enumeration<String> iter = props.keys();
            LOG.debug("Save configuration {}", getConfPid());
            while(iter.hasMoreElements()) {
                String key = iter.nextElement();
                LOG.debug("{} = {}",key,props.get(key));
            }
            config.update(props);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
   
    @Modified
    public void modified(Sc5WiredMbusConfiguration properties) {
        Configuration config = null;
        try {
            // super.getConfPid() bypasses this class's override, so the filter is read from the
            // PID the superclass returns, not necessarily the SC-5 PID that updateConfiguration
            // writes. If the lookup fails, config stays null and cfgFilter is left unchanged.
            config = configAdmin.getConfiguration(super.getConfPid(),"?");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(config != null && config.getProperties() != null) {
            Object filter = config.getProperties().get("filter");
            if(filter != null) {
                LOG.debug("Filter is {}",filter);
                // valueOf needs the stored text to match a FilterMode constant name exactly; any
                // other value throws IllegalArgumentException out of modified.
                cfgFilter = FilteredPhysical.FilterMode.valueOf(filter.toString());
            }
        }
        LOG.info("Modified WiredMbusConfiguration");
        // Each field is applied only when it is set: a non-null port, a positive baud rate and
        // addresses; the flag is always applied. A zero address therefore never overwrites an
        // earlier value; for example secondaryAddress 0 leaves cfgSecAddress unchanged.
        if (properties != null) {
            if (properties.port() != null) {
                cfgPort = properties.port();
                if (comPort != null) {
                    // The port selector is a JavaFX control, so the selection is queued on the FX
                    // thread; while comPort is null only cfgPort changes.
                    Platform.runLater(() -> comPort.getSelectionModel().select(cfgPort));
                }
            }
            if (properties.baudRate() > 0) {
                cfgSpeed = properties.baudRate();
            }
            if (properties.primaryAddress() > 0) {
                cfgPriAddress = properties.primaryAddress();
            }
            if (properties.secondaryAddress() > 0) {
                cfgSecAddress = properties.secondaryAddress();
            }
            cfgUseSecAddress = properties.useSecondaryAddress();
        }
    }

    @Override
    public List<IContentDocumentation> getDocumentation() {
        return null;
    }
}
