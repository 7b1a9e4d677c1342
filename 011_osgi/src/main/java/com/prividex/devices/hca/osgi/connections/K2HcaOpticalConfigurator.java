/*
 * Provides the optical probe connection setup for the Prividex 878 device group, built on the
 * shared simple optical configurator. Its settings come from the K2HcaOpticalProbeConfiguration
 * PID. Because the configuration policy is optional, the component also activates with the
 * annotation defaults. activate assigns the translator, ConfigurationAdmin and translator factory
 * to superclass fields, then calls modified. modified adapts the settings into a
 * SimpleOpticalProbeConfiguration whose baud rate is always 2400. Saving goes through
 * updateConfiguration, which strips the baud rate and writes the remaining properties back to the
 * same PID.
 */
package com.prividex.devices.hca.osgi.connections;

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

@Component(configurationPid = K2HcaOpticalProbeConfiguration.K2_OPTICAL_PROBE_PID,
configurationPolicy = ConfigurationPolicy.OPTIONAL, immediate = true)
@Designate(ocd=K2HcaOpticalProbeConfiguration.class )
public class K2HcaOpticalConfigurator extends SimpleOpticalConfigurator implements ConnectionConfigurator {
	private static final Logger LOG = LoggerFactory.getLogger(K2HcaOpticalConfigurator.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService osgiFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	LocaleSupplier localeSupplier;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ConfigurationAdmin configAdmin;

	/**
	 * Only 2400 baud is offered, which matches the rate that modified always reports.
	 */
	ObservableList<Baudrate> supportedBaudRates = FXCollections.observableArrayList(Baudrate.BR_2400);

	@TranslationKey("Optical probe")
	private static final String OPTICALPROBE = "key.opticalprobe";


	@Override
	public DeviceGroup getDeviceGroup() {
		// Every instance returns the same shared group object.
		return Prividex878Group.getInstance();
	}


	@Activate
	public void activate(ComponentContext ctx, K2HcaOpticalProbeConfiguration properties) {
		LOG.info("Activated component "+ctx.getProperties().get("component.id"));

		// The superclass fields are assigned before modified(properties) so they are in place when
		// the configuration reaches the superclass.
		translator = getTranslatorFactory().getTranslator(OpticalConfigurator.class);
		super.configAdmin = configAdmin;
		super.osgiFactory = osgiFactory;
		modified(properties);
	}

	@Override
	@FXML
	public void initialize() {
		super.initialize();
	}

	@Override
	protected String getConfPid() {
		return K2HcaOpticalProbeConfiguration.K2_OPTICAL_PROBE_PID;
	}

	@Override
	protected void updateConfiguration(Dictionary<String, Object> props) {
		try {
			// The baud rate is never persisted, since modified fixes it at 2400 regardless of what
			// is stored.
			props.remove("baudRate");
			final Configuration config = configAdmin.getConfiguration(getConfPid(), "?");
			// A configuration with null properties has never been saved; its bundle location is
			// then cleared before the first update.
			final boolean isUnconfigured = config.getProperties() == null;
			if (isUnconfigured)
				config.setBundleLocation(null);
			Enumeration<String> iter = props.keys();
			LOG.debug("Save configuration {}", getConfPid());
			while (iter.hasMoreElements()) {
				String key = iter.nextElement();
				LOG.debug("{} = {}", key, props.get(key));
			}
			// Updating this PID through ConfigurationAdmin delivers the new values to the
			// component's @Modified method.
			config.update(props);
		} catch (Throwable e) {
			LOG.debug("failed to save configuration", e);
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
		// Returns null rather than an empty list, so callers have to handle null.
		return null;
	}

	@Modified
	public void modified(K2HcaOpticalProbeConfiguration properties) {
		// The anonymous adapter takes the port from the stored properties but always reports 2400
		// baud.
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
