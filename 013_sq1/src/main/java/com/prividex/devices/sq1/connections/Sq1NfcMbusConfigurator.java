/*
 * Provides the NFC M-Bus connection setup for the Superaqua 1 device group, with the connection
 * handling done by SimpleNfcMbusConfigurator. Declarative Services injects the translator factory,
 * locale supplier and ConfigurationAdmin before activate runs. activate passes the factory and
 * ConfigurationAdmin to the superclass, creates a translator, and then applies the typed
 * configuration through modified. Later configuration updates under the same PID reach modified
 * directly, which adapts the SQ-1 configuration into the superclass's SimpleNfcMbusConfiguration.
 */
package com.prividex.devices.sq1.connections;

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
 * With the OPTIONAL policy the component activates even when no configuration exists, and port()
 * then returns the default "COM0".
 */
@Component(immediate = true, //
		configurationPid = Sq1NfcMbusConfiguration.NFC_CONFIG_ID, //
		configurationPolicy = ConfigurationPolicy.OPTIONAL)
@Designate(ocd = Sq1NfcMbusConfiguration.class)
public class Sq1NfcMbusConfigurator extends SimpleNfcMbusConfigurator implements ConnectionConfigurator {

	private static final Logger LOG = LoggerFactory.getLogger(Sq1NfcMbusConfigurator.class); //$NON-NLS-1$

	@TranslationKey("NFC")
	private static final String NFC = "key.nfc";
	@TranslationKey("Port name")
	private static final String COMPORT_NAME = "key.comportname";
	@TranslationKey("Baud rate")
	private static final String BAUD_RATE = "key.comspeed";
	@TranslationKey("Primary address")
	private static final String PRIMARY_ADDRESS = "key.primaryaddress";
	@TranslationKey("Secondary address")
	private static final String SECONDARY_ADDRESS = "key.secondaryaddress";
	@TranslationKey("Address mode")
	private static final String ADDRESS_MODE = "key.addressmode";
	@TranslationKey("Primary")
	private static final String PRIMARY = "key.primary";
	@TranslationKey("Secondary")
	private static final String SECONDARY = "key.secondary";
	@TranslationKey("Direct")
	private static final String DIRECT = "key.direct";
    @TranslationKey("Filter")
    static final String KEY_FILTER = "key.filter";


	/**
	 * The mandatory static references must all be bound before activation; if one of them goes
	 * away, the component is deactivated instead of being rebound in place.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	LocaleSupplier localeSupplier;

	Sq1NfcMbusConfiguration currentConfiguration = null;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ConfigurationAdmin configAdmin;


	/**
	 * The list starts with one entry, Baudrate.BR_4800.
	 */
	ObservableList<Baudrate> supportedBaudRates = FXCollections.observableArrayList(Baudrate.BR_4800);

	private List<IContentDocumentation> docs = new ArrayList<>();

	/**
	 * The superclass fields and the translator are set first, and the initial configuration is
	 * applied last through the same path as later updates.
	 */
	@Activate
	public void activate(final ComponentContext ctx, final Sq1NfcMbusConfiguration properties)
	{
		LOG.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
		super.osgiFactory = translatorFactory;
		super.configAdmin = configAdmin;
		// translator is an inherited field that is looked up for this class, so its keys are the
		// key.* constants declared above.
		translator = translatorFactory.getTranslator(Sq1NfcMbusConfigurator.class);
		super.configAdmin = configAdmin;
		modified(properties);
	}

	/**
	 * Every instance reports the same singleton group, so all SQ-1 connections share one group
	 * object.
	 */
	@Override
	public DeviceGroup getDeviceGroup()
	{
		return Superaqua1Group.getInstance();
	}

	/**
	 * Returns the PID shared by the metatype definition and the component's configurationPid.
	 */
	protected String getConfPid()
	{
		return Sq1NfcMbusConfiguration.NFC_CONFIG_ID;
	}

	@Modified
	public void modified(final Sq1NfcMbusConfiguration properties)
	{
		// The anonymous adapter keeps a reference to properties and reads port() on each call, so
		// it reflects the configuration object that was passed in rather than a snapshot of the
		// string.
		super.modified(new SimpleNfcMbusConfiguration()
		{

			@Override
			public String port()
			{
				return properties.port();
			}
		});
	}

	/**
	 * Callers get null, not an empty list, and must check for it before they iterate.
	 */
	@Override
	public List<IContentDocumentation> getDocumentation()
	{
		return null;
	}


}
