/*
 * Defines the metatype schema for the SC-5 wired M-Bus connection, under the PID the wired
 * configurator binds to. It covers port, baud rate, primary and secondary address, and a flag that
 * chooses secondary addressing, each with a default. Labels are translation keys that share one
 * prefix.
 */
package com.prividex.fuji.osgi.connections;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(id = Sc5WiredMbusConfiguration.SC5_WIRED_MBUS_PID, name = Sc5WiredMbusConfiguration.NAME_KEY, description = "grouping.connections")
public @interface Sc5WiredMbusConfiguration {
    public static final String SC5_WIRED_MBUS_PID = "com.prividex.fuji.osgi.connections.Sc5WiredMbusConfiguration";

    public static final String BASENAME = "sc5weiredmbusconfiguration.";
    
    @TranslationKey("SC-5 Wired Mbus")
    public static final String NAME_KEY = BASENAME + "wiredmbus";
    
    @TranslationKey("Port")
    public static final String PORT_KEY = BASENAME + "port";
    @AttributeDefinition(type = AttributeType.STRING, name = PORT_KEY)
    String port() default "COM0";

    @TranslationKey("Baud rate")
    public static final String BAUDRATE_KEY = BASENAME + "baudrate";
    /**
     * Declared LONG in the metatype but read as int; the default of 4800 is one of the rates the
     * configurator offers.
     */
    @AttributeDefinition(type = AttributeType.LONG, name = BAUDRATE_KEY)
    int baudRate() default 4800;
    
    @TranslationKey("Secondary address")
    public static final String SECONDARY_ADDRES_KEY = BASENAME + "secondaryaddress";
    /**
     * PRIMARY_ADDRES_KEY is declared further down; a constant reference inside an annotation may
     * point forward.
     */
    @AttributeDefinition(type = AttributeType.LONG, name = PRIMARY_ADDRES_KEY)
    int primaryAddress() default 1;
    
    @TranslationKey("Primary address")
    public static final String PRIMARY_ADDRES_KEY = BASENAME + "primaryaddress";
    /**
     * The configurator treats the default 0 as unset, because it applies only positive addresses.
     */
    @AttributeDefinition(type = AttributeType.LONG, name = SECONDARY_ADDRES_KEY)
    int secondaryAddress() default 0;

    @TranslationKey("Use secondary address")
    public static final String USE_SECONDARY_ADDRESS_KEY = BASENAME + "usesecondaryaddress";
    /**
     * Default false.
     */
    @AttributeDefinition(type = AttributeType.BOOLEAN, name = USE_SECONDARY_ADDRESS_KEY)
    boolean useSecondaryAddress() default false;
        
}
