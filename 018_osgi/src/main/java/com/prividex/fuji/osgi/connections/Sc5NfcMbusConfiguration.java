/*
 * Defines the metatype schema for the SC-5 NFC connection. It has one string port attribute that
 * defaults to COM0, published under the PID the NFC configurator component binds to. Its name and
 * label are translation keys built from a shared prefix.
 */
package com.prividex.fuji.osgi.connections;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(id = Sc5NfcMbusConfiguration.NFC_CONFIG_ID, name = Sc5NfcMbusConfiguration.NAME_KEY, description = "grouping.connections")
public @interface Sc5NfcMbusConfiguration {

    public static final String NFC_CONFIG_ID = "com.prividex.fuji.osgi.connections.Sc5NfcMbusConfiguration";

    public static final String BASENAME = "sc5nfcmbusconfiguration.";
    
    @TranslationKey("SC-5 NFC")
    public static final String NAME_KEY = BASENAME + "name";
    
    @TranslationKey("Port")
    String PORT_KEY = BASENAME + "port";
    @AttributeDefinition(type = AttributeType.STRING, name = PORT_KEY)
    String port() default "COM0";
}
