/*
 * Defines the OSGi metatype for the SM-P NFC connection: one port string attribute defaulting to
 * "COM0", whose labels are translation keys built on the shared "smpnfcmbusconfiguration." prefix.
 */
package com.prividex.devices.supercomp.osgi.connections;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(id = SMPNfcMbusConfiguration.NFC_CONFIG_ID, name = SMPNfcMbusConfiguration.NAME_KEY, description = "grouping.connections")
public @interface SMPNfcMbusConfiguration {

    /**
     * Serves both as the definition id and as the configuration PID that SMPNfcMbusConfigurator
     * binds to, so the two stay in step.
     */
    public static final String NFC_CONFIG_ID = "com.prividex.devices.supercomp.osgi.connections.SMPNfcMbusConfiguration";

    static final String BASENAME = "smpnfcmbusconfiguration.";

    @TranslationKey("SM-P NFC")
    public final static String  NAME_KEY = BASENAME + "name";

    @TranslationKey("Port")
    public final static String  PORT_KEY = BASENAME + "port";

    @AttributeDefinition(name = PORT_KEY, type = AttributeType.STRING)
    public String port() default "COM0";

}
