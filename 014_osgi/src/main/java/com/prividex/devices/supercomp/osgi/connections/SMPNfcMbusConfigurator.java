/*
 * Provides the SM-P NFC M-Bus connection as a configurable OSGi component by adapting the shared
 * simple NFC configurator. Activation copies the injected translator factory and
 * ConfigurationAdmin into the superclass and obtains a translator. It then routes the initial
 * properties through modified, so the first configuration and later updates take one path.
 * modified wraps the SM-P annotation in a SimpleNfcMbusConfiguration that forwards its port, and
 * the superclass takes it from there. The device group and PID tie this connection to Supercom P
 * and to SMPNfcMbusConfiguration.
 */
package com.prividex.devices.supercomp.osgi.connections;

import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.LocaleSupplier;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.libserial.api.Baudrate;
import com.prividex.osgi.mbusdata.nfc.SimpleNfcMbusConfiguration;
import com.prividex.osgi.mbusdata.nfc.SimpleNfcMbusConfigurator;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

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
 * With an optional configuration policy the component activates even when no configuration exists;
 * the annotation defaults then apply, so port reads "COM0".
 */
@Component(configurationPolicy = ConfigurationPolicy.OPTIONAL, configurationPid = SMPNfcMbusConfiguration.NFC_CONFIG_ID, immediate = true)
@Designate(ocd = SMPNfcMbusConfiguration.class)
public class SMPNfcMbusConfigurator extends SimpleNfcMbusConfigurator implements ConnectionConfigurator {

    /* *******************************************************************************************
     * STATIC FIELDS/INNER CLASSES
     * *****************************************************************************************/
    private final static Logger LOG = LoggerFactory.getLogger(SMPNfcMbusConfigurator.class);

    @TranslationKey("NFC")
    private final static String NFC            = "key.nfc";
    @TranslationKey("Port name")
    private final static String COMPORT_NAME   = "key.comportname";
    @TranslationKey("Baud rate")
    private final static String BAUD_RATE      = "key.comspeed";
    @TranslationKey("Primary address")
    private final static String PRIMARY_ADDRESS      = "key.primaryaddress";
    @TranslationKey("Secondary address")
    private final static String SECONDARY_ADDRESS      = "key.secondaryaddress";
    @TranslationKey("Address mode")
    private final static String ADDRESS_MODE      = "key.addressmode";
    @TranslationKey("Primary")
    private final static String PRIMARY      = "key.primary";
    @TranslationKey("Secondary")
    private final static String SECONDARY      = "key.secondary";
    @TranslationKey("Direct")
    private final static String DIRECT      = "key.direct";

    @TranslationKey("Filter")
    final static String         KEY_FILTER     = "key.filter";

    /**
     * Static mandatory references mean activate runs only once the translator factory, locale
     * supplier and ConfigurationAdmin are bound; losing any of them deactivates the component.
     */
    @Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
    TranslatorFactoryService    translatorFactory;

    @Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
    LocaleSupplier              localeSupplier;

    // current configuration properties
    SMPNfcMbusConfiguration currentConfiguration  = null;

    // other
    @Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
    ConfigurationAdmin          configAdmin;

    /**
     * A one-entry list holding Baudrate.BR_4800 and nothing else.
     */
    ObservableList<Baudrate> supportedBaudRates = FXCollections.observableArrayList(Baudrate.BR_4800);

    private List<IContentDocumentation> docs = new ArrayList<>();

    /* *******************************************************************************************
     * METHODS
     * *****************************************************************************************/
    @Activate
    public void activate(final ComponentContext ctx, final SMPNfcMbusConfiguration properties) {
        LOG.info("Activated component " + ctx.getProperties().get("component.id"));
        // Filled before the closing modified call, so the superclass already holds the injected
        // services when the first configuration reaches it.
        super.osgiFactory = translatorFactory;
        super.configAdmin = configAdmin;
        translator = translatorFactory.getTranslator(SMPNfcMbusConfigurator.class);
        super.configAdmin = configAdmin;
        // Applies the activation properties through the same method the framework calls for later
        // configuration updates.
        modified(properties);
    }

    @Override
    public DeviceGroup getDeviceGroup() {
        // Every instance reports the one shared Supercom P group rather than creating its own.
        return SupercomPGroup.getInstance();
    }

    @Override
    protected String getConfPid() {
        // Returns the same PID the @Component annotation binds, so the superclass and the
        // component refer to one configuration.
        return SMPNfcMbusConfiguration.NFC_CONFIG_ID;
    }

    @Modified
    public void modified(final SMPNfcMbusConfiguration properties) {
        // Adapts the SM-P annotation to the superclass's configuration type; only port is
        // overridden, and it reads properties on each call rather than copying the value.
        super.modified(new SimpleNfcMbusConfiguration() {

            @Override
            public String port() {
                return properties.port();
            }

        });
    }

    @Override
    public List<IContentDocumentation> getDocumentation() {
        // Callers get null rather than an empty list and must handle that case.
        return null;
    }
}
