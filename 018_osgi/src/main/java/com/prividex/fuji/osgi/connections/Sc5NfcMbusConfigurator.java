/*
 * Registers the SC-5 NFC M-Bus connection as an immediate OSGi component and hands its
 * configuration to the inherited NFC configurator. On activation it copies the injected translator
 * factory and ConfigurationAdmin into superclass fields and builds a translator. It then runs
 * modified, which wraps the SC-5 annotation in a SimpleNfcMbusConfiguration, so the superclass
 * only sees its own configuration type. It reports the shared Supercal 5 device group and its own
 * PID.
 */
package com.prividex.fuji.osgi.connections;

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

/**
 * With the OPTIONAL policy the component activates even when no stored configuration exists, and
 * the port then falls back to the annotation default COM0.
 */
@Designate(ocd = Sc5NfcMbusConfiguration.class)
@Component(immediate = true, configurationPid = Sc5NfcMbusConfiguration.NFC_CONFIG_ID, configurationPolicy = ConfigurationPolicy.OPTIONAL)
public class Sc5NfcMbusConfigurator extends SimpleNfcMbusConfigurator implements ConnectionConfigurator {

	private static final Logger LOG = LoggerFactory.getLogger(Sc5NfcMbusConfigurator.class);

	@TranslationKey("NFC")
	private static final String NFC = "key.nfc";

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	LocaleSupplier localeSupplier;

	Sc5NfcMbusConfiguration currentConfiguration = null;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ConfigurationAdmin configAdmin;

	ObservableList<Baudrate> supportedBaudRates = FXCollections.observableArrayList(Baudrate.BR_4800);

	@Override
	public boolean isHistorySelectionVisible() {
		return true;
	}

	private List<IContentDocumentation> docs = new ArrayList<>();

	@Activate
	public void activate(ComponentContext ctx, Sc5NfcMbusConfiguration properties) {
		LOG.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
		// The superclass fields are filled before modified(properties) runs, so they are in place
		// when the first configuration is applied.
		super.osgiFactory = translatorFactory;
		super.configAdmin = configAdmin;
		this.translator = translatorFactory.getTranslator(Sc5NfcMbusConfigurator.class);
		super.configAdmin = configAdmin;
		modified(properties);
	}

	@Override
	public DeviceGroup getDeviceGroup() {
		return Supercal5Group.getInstance();
	}
	
	@Override
	protected String getConfPid() {
		return Sc5NfcMbusConfiguration.NFC_CONFIG_ID;
	}

	@Modified
	public void modified(Sc5NfcMbusConfiguration properties) {
		// The anonymous adapter reads properties.port() on each call rather than copying it, so it
		// always answers from the annotation instance passed to this call.
		super.modified(new SimpleNfcMbusConfiguration() {

			@Override
			public String port() {
				return properties.port();
			}
		});
	}

	@Override
	public List<IContentDocumentation> getDocumentation() {
		return null;
	}
}
