/*
 * Defines the metatype schema for the SC-5 optical probe connection. It has one string port
 * attribute that defaults to COM0, under the PID the optical configurator binds to. It declares no
 * baud rate attribute, because the configurator fixes that value at 2400.
 */
package com.prividex.fuji.osgi.connections;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(id = Sc5OpticalProbeConfiguration.SC5_OPTICAL_PROBE_PID, name = Sc5OpticalProbeConfiguration.NAME_KEY, description = "grouping.connections")
public @interface Sc5OpticalProbeConfiguration {

    public static final String SC5_OPTICAL_PROBE_PID = "com.prividex.fuji.osgi.connections.Sc5OpticalProbeConfiguration";
    
    public static final String BASENAME = "sc5opticalprobeconfiguration.";

    @TranslationKey("SC-5 Optical")
    public static final String NAME_KEY = BASENAME + "opticalprobe";
    
    @TranslationKey("Port")
    String PORT_KEY = BASENAME + "port";
    @AttributeDefinition(type = AttributeType.STRING, name = PORT_KEY)
    String port() default "COM0";

}
