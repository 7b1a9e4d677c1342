/*
 * Plugs an optical-probe connection into the Supercom W1/2 device group, with the baud rate fixed
 * at 2400 and only the port taken from OSGi configuration. On activation it hands its injected
 * translator factory and configuration admin to the base class and then passes the configuration
 * through modified. modified wraps that configuration so the base class always sees 2400 baud.
 * When settings are saved, updateConfiguration drops any baud rate entry and writes the rest under
 * the same PID the component is configured from, so a saved port comes back through modified.
 */
package com.prividex.devices.supercomw1.osgi.connections;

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
 * OpticalConfigurator class.
 */
@Component(immediate = true, 
	configurationPolicy = ConfigurationPolicy.OPTIONAL, 
	configurationPid = W1OpticalProbeConfiguration.W1_OPTICAL_PROBE_PID)
@Designate(ocd = W1OpticalProbeConfiguration.class)
public class W1OpticalConfigurator extends SimpleOpticalConfigurator implements ConnectionConfigurator {
	
	/**
	 * LOG
	 */
	private static final Logger LOG = LoggerFactory.getLogger(W1OpticalConfigurator.class);

	/**
	 * The OSGi service providing TranslatorFactory instances to translate java keys
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService osgiFactory;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	LocaleSupplier localeSupplier;
	/**
	 * Has the same name as the base class field; activate copies this injected instance into
	 * super.configAdmin so the base class can use it.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ConfigurationAdmin configAdmin;
	
	/**
	 * Holds BR_2400 alone, which matches the rate modified always reports, so the probe cannot be
	 * offered any other speed.
	 */
	ObservableList<Baudrate> supportedBaudRates = FXCollections.observableArrayList((Baudrate.BR_2400));
	
	@TranslationKey("Optical probe")
	private static final String OPTICALPROBE = "key.opticalprobe";

	/**
	 * Returns the shared singleton, so the same group object comes back on every call.
	 */
	@Override
	public DeviceGroup getDeviceGroup() {
		return SupercomW1W2Group.getInstance();
	}

	/**
	 * The static mandatory references are bound before this runs. The base fields must be set
	 * before modified is called, because modified hands the configuration to the base class.
	 */
	@Activate
	public void activate(ComponentContext ctx, W1OpticalProbeConfiguration properties) {
		LOG.info("Activated component " + ctx.getProperties().get("component.id"));
		// The translator is keyed on OpticalConfigurator rather than this class, so labels resolve
		// through the generic optical configurator's keys.
		this.translator = this.getTranslatorFactory().getTranslator(OpticalConfigurator.class);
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
		return W1OpticalProbeConfiguration.W1_OPTICAL_PROBE_PID;
	}

	@Override
	protected void updateConfiguration(Dictionary<String, Object> props) {
		// Any failure, including one from the configuration admin, is only logged at debug level
		// and is not rethrown, so a caller cannot tell that the save was lost.
		try {
			/* Remove baud rate as it is not supported, the supported baudrate is statically defined */
			@SuppressWarnings("unused")
			Object result = props.remove("baudRate");

			// Per the ConfigurationAdmin specification, the "?" location is a multi-location that
			// is not tied to one bundle.
			Configuration config = this.configAdmin.getConfiguration(this.getConfPid(), "?");
			boolean isUnconfigured = config.getProperties() == null;
			// A configuration with null properties has never been written. Clearing its location
			// lets it bind to the first bundle that uses the PID.
			if (isUnconfigured) {
				config.setBundleLocation(null);
			}

			// Iterates only to log each key and value before the write.
			Enumeration<String> iter = props.keys();
			String key;
			LOG.debug("Save configuration {}", this.getConfPid());
			while (iter.hasMoreElements()) {
				key = iter.nextElement();
				LOG.debug("{} = {}", key, props.get(key));
			}
			// Writing to the component's own PID makes Declarative Services deliver the new values
			// to modified. For example, a saved port "COM3" arrives there together with the fixed
			// 2400 baud.
			config.update(props);
		} catch (Throwable e) {
			LOG.debug("failed to save configuration", e);
		}
	}

	@Override
	protected TranslatorFactoryService getTranslatorFactory() {
		return this.osgiFactory;
	}

	/**
	 * Returns the single-entry list, holding only BR_2400.
	 */
	@Override
	protected ObservableList<Baudrate> getSupportedBaudRates() {
		return this.supportedBaudRates;
	}

	@Override
	public List<IContentDocumentation> getDocumentation() {
		// No documentation is supplied, and null is returned rather than an empty list.
		return null;
	}

	/**
	 * Only port is read from the incoming configuration, and baudRate is always BR_2400's value. A
	 * stored port of "COM5" therefore reaches the base class as COM5 at 2400 baud.
	 */
	@Modified
	public void modified(W1OpticalProbeConfiguration properties) {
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
