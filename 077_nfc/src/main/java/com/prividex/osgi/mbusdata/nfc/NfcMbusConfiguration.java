/*
 * Declares the OSGi metatype configuration for the NFC M-Bus connection. Each attribute method is
 * one configuration property with its default. Each key constant is BASENAME plus a suffix and
 * serves as a translated label. NfcMbusConfigurator receives an instance in activate and modified,
 * and writes the same property names (port, baudRate, primaryAddress, secondaryAddress,
 * useSecondaryAddress, directLink, filter) back through ConfigurationAdmin under NFC_CONFIG_ID.
 */
package com.prividex.osgi.mbusdata.nfc;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscomm.datalink.FilteredPhysical;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;
import org.osgi.service.metatype.annotations.Option;

@ObjectClassDefinition(id=NfcMbusConfiguration.NFC_CONFIG_ID, name=NfcMbusConfiguration.NAME_KEY, description="grouping.connections")
public @interface NfcMbusConfiguration {
	/**
	 * Serves both as the metatype id and as the configuration PID that NfcMbusConfigurator binds
	 * to and saves under, so the two uses must stay equal.
	 */
	public static final String NFC_CONFIG_ID = "com.prividex.osgi.mbusdata.nfc.NfcMbusConfiguration";

	/**
	 * Prefix for every label key below; for example NAME_KEY becomes "nfcmbusconfiguration.name".
	 */
	public static final String BASENAME = "nfcmbusconfiguration.";

	@TranslationKey("NFC Mbus")
	String NAME_KEY = BASENAME+"name";
	@TranslationKey("Port")
	String PORT_KEY = BASENAME+"port";
	@TranslationKey("Baud rate")
	String BAUDRATE_KEY = BASENAME+"baudrate";
	@TranslationKey("Secondary address")
	String SECONDARY_ADDRES_KEY = BASENAME+"secondaryaddress";
	@TranslationKey("Primary address")
	String PRIMARY_ADDRES_KEY = BASENAME+"primaryaddress";
	@TranslationKey("Use secondary address")
	String USE_SECONDARY_ADDRESS_KEY = BASENAME+"usesecondaryaddress";
	@TranslationKey("Direct link")
	String DIRECT_LINK_KEY = BASENAME+"directlink";
	@TranslationKey("Filter")
	String FILTER_KEY = BASENAME+"filter";
	
    @AttributeDefinition(type=AttributeType.STRING, name=PORT_KEY)
    String port() default "COM0";
    
    /**
     * Declared LONG in the metatype but read as int; NfcMbusConnectionFactory only honours 2400,
     * 4800 and 9600 and falls back to 2400 for anything else.
     */
    @AttributeDefinition(type=AttributeType.LONG, name=BAUDRATE_KEY)
    int baudRate() default 4800;

    /**
     * NfcMbusConfigurator copies only positive address values, so a stored 0 leaves its previous
     * value in place.
     */
    @AttributeDefinition(type=AttributeType.LONG, name=PRIMARY_ADDRES_KEY)
    int primaryAddress() default 1;

    @AttributeDefinition(type=AttributeType.LONG, name=SECONDARY_ADDRES_KEY)
    int secondaryAddress() default 0;

    @AttributeDefinition(type=AttributeType.BOOLEAN, name=USE_SECONDARY_ADDRESS_KEY)
    boolean useSecondaryAddress() default false;

    @AttributeDefinition(type=AttributeType.BOOLEAN, name=DIRECT_LINK_KEY)
    boolean directLink() default true;

    // filter mode for physical layer
    @AttributeDefinition(type=AttributeType.STRING, name=FILTER_KEY, options= {
    		@Option(label="inputType", value="editor.options"),
    		@Option(label="editor.options.enum", value="com.prividex.mbuscomm.datalink.FilteredPhysical$FilterMode") })
    FilteredPhysical.FilterMode filter() default FilteredPhysical.FilterMode.AUTO;
}
