/*
 * Registers the SC-5 optical probe connection as an immediate OSGi component built on the
 * inherited optical configurator. Activation builds a translator, copies the injected
 * ConfigurationAdmin and translator factory into superclass fields, then applies the configuration
 * through modified. modified adapts the SC-5 annotation to SimpleOpticalProbeConfiguration with
 * the baud rate fixed at 2400. Saving goes through updateConfiguration, which drops the baud rate
 * before writing, so only the remaining keys are stored under this component's PID.
 */
package com.prividex.fuji.osgi.connections;

import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.fuji.osgi.mbusdata.optical.OpticalConfigurator;
import com.prividex.fuji.osgi.mbusdata.optical.SimpleOpticalConfigurator;
import com.prividex.fuji.osgi.mbusdata.optical.SimpleOpticalProbeConfiguration;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.LocaleSupplier;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.libserial.api.Baudrate;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;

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

@Designate(ocd = Sc5OpticalProbeConfiguration.class)
@Component(immediate = true, configurationPid = Sc5OpticalProbeConfiguration.SC5_OPTICAL_PROBE_PID, configurationPolicy = ConfigurationPolicy.OPTIONAL)
public class Sc5OpticalConfigurator extends SimpleOpticalConfigurator implements ConnectionConfigurator {

    @Override
    public boolean isHistorySelectionVisible() {
        return true;
    }

    @Override
    public DeviceGroup getDeviceGroup() {
        return Supercal5Group.getInstance();
    }

    private static final Logger LOG = LoggerFactory.getLogger(Sc5OpticalConfigurator.class);

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService osgiFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    LocaleSupplier localeSupplier;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    ConfigurationAdmin configAdmin;
    
    /**
     * Only 2400 baud is offered, which matches the rate modified always passes on;
     * getSupportedBaudRates returns this list.
     */
    ObservableList<Baudrate> supportedBaudRates = FXCollections.observableArrayList(Baudrate.BR_2400);

    @TranslationKey("Optical probe")
    private final static String OPTICALPROBE = "key.opticalprobe";
    
    @Activate
    public void activate(ComponentContext ctx, Sc5OpticalProbeConfiguration properties) {
        LOG.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
        // getTranslatorFactory returns this class's injected osgiFactory, so it can be used here
        // before super.osgiFactory is set. Keys are looked up for OpticalConfigurator rather than
        // for this class.
        this.translator = getTranslatorFactory().getTranslator(OpticalConfigurator.class);
        super.configAdmin = configAdmin;
        super.osgiFactory = osgiFactory;
        modified(properties);
    }   

    @FXML
    @Override
    public void initialize() {
    	super.initialize();
    }
    
    @Override
    protected String getConfPid() {
        return Sc5OpticalProbeConfiguration.SC5_OPTICAL_PROBE_PID;
    }
    
    @Override
    protected void updateConfiguration(Dictionary<String, Object> props) {
        try {
            props.remove("baudRate");
            Configuration config = configAdmin.getConfiguration(getConfPid(), "?");
            // getProperties() returns null for a configuration that has never been updated.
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
        } catch (Throwable e) {
            LOG.debug("failed to save configuration",e);
        }
    }

    @Override
    protected TranslatorFactoryService getTranslatorFactory() {
        return osgiFactory;
    }

    @Override
    protected ObservableList<Baudrate> getSupportedBaudRates() {
        return supportedBaudRates;
    }

    @Override
    public List<IContentDocumentation> getDocumentation() {
        return null;
    }

	@Modified
	public void modified(Sc5OpticalProbeConfiguration properties) {
        // The stored baud rate is ignored: baudRate() always reports 2400, while port() reads the
        // annotation on each call.
        super.modified(new SimpleOpticalProbeConfiguration() {

            @Override
            public String port() {
                return properties.port();
            }

            @Override
            public int baudRate() {
                return Baudrate.BR_2400.getValue();
            }
        });
	}
}
