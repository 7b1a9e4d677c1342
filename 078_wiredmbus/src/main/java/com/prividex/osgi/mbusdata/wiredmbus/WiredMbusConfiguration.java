/*
 * Declares the OSGi metatype definition, under one PID, for the wired M-Bus connection settings:
 * serial port, baud rate, primary and secondary address, the address-mode flag and the filter
 * mode. Each constant built from BASENAME is the translation key that labels one attribute, and
 * its TranslationKey annotation holds the default display text. The configurator component reads
 * these values in its activate and modified callbacks. It writes them back under the same PID,
 * using keys named after the methods below.
 */
package com.prividex.osgi.mbusdata.wiredmbus;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscomm.datalink.FilteredPhysical;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;
import org.osgi.service.metatype.annotations.Option;

/**
 * 
 * Configuration interface for the Wired MBus configurator component.
 * 
 */
@ObjectClassDefinition(id=WiredMbusConfiguration.WIRED_MBUS_PID, name=WiredMbusConfiguration.NAME_KEY, description="grouping.connections")
public @interface WiredMbusConfiguration {
	/**
	 * OSGi configuration PID
	 */
	public static final String WIRED_MBUS_PID = "com.prividex.osgi.mbusdata.wiredmbus.WiredMbusConfiguration";
	/**
	 * Common prefix of every label key below, so each key reads as wiredmbusconfiguration.
	 * followed by the attribute.
	 */
	public static final String BASENAME = "wiredmbusconfiguration.";

	@TranslationKey("Wired Mbus")
    public static final String NAME_KEY = BASENAME + "wiredmbus";
	@TranslationKey("Port")
	public static final String PORT_KEY = BASENAME + "port";
	@TranslationKey("Baud rate")
	public static final String BAUDRATE_KEY = BASENAME + "baudrate";
	@TranslationKey("Secondary address")
	public static final String SECONDARY_ADDRES_KEY = BASENAME + "secondaryaddress";
	@TranslationKey("Primary address")
	public static final String PRIMARY_ADDRES_KEY = BASENAME + "primaryaddress";
	@TranslationKey("Use secondary address")
	public static final String USE_SECONDARY_ADDRESS_KEY = BASENAME + "usesecondaryaddress";
	@TranslationKey("Filter")
	public static final String FILTER_KEY = BASENAME + "filter";	
	
    /**
     * Port name is stored as a string, as the port list gives it.
     */
    @AttributeDefinition(type = AttributeType.STRING, name=PORT_KEY)
    public String port() default "COM0";
    /**
     * Declared as LONG in the metatype but read as an int; the default 4800 is one of the rates
     * the connection factory accepts in a URI.
     */
    @AttributeDefinition(type = AttributeType.LONG, name=BAUDRATE_KEY)
    public int baudRate() default 4800;
    /**
     * A stored 0 or negative value is ignored by the configurator's modified callback, which keeps
     * its previous primary address.
     */
    @AttributeDefinition(type = AttributeType.LONG, name=PRIMARY_ADDRES_KEY)
    public int primaryAddress() default 1;
    /**
     * Default 0 stands for no secondary address; the configurator only takes over a positive
     * value.
     */
    @AttributeDefinition(type = AttributeType.LONG, name=SECONDARY_ADDRES_KEY)
    public int secondaryAddress() default 0;
    @AttributeDefinition(type = AttributeType.BOOLEAN, name=USE_SECONDARY_ADDRESS_KEY)
    public boolean useSecondaryAddress() default false;
    /**
     * The options name the nested FilterMode enum by its binary class name; the configurator
     * stores the chosen constant as text, and the connection factory parses that text back with
     * valueOf.
     */
    @AttributeDefinition(type = AttributeType.STRING, name=FILTER_KEY, 
    		options = {@Option(label = "inputType", value = "editor.options" ), 
    				@Option(label = "editor.options.enum", value = "com.prividex.mbuscomm.datalink.FilteredPhysical$FilterMode")})
    public FilteredPhysical.FilterMode filter() default FilteredPhysical.FilterMode.AUTO;
}
