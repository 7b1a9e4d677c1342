/*
 * Describes the OSGi metatype for the W1/W2 optical probe, with one string attribute for the port
 * that defaults to "COM0". The PID is the one W1OpticalConfigurator is configured from. Each key
 * is built by prefixing BASENAME, so PORT_KEY becomes "w1opticalprobeconfiguration.port".
 */
package com.prividex.devices.supercomw1.osgi.connections;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

/**
 * OSGi configuration metadata class for W1OpticalConfiguration
 *
 */
@ObjectClassDefinition(id = W1OpticalProbeConfiguration.W1_OPTICAL_PROBE_PID, //
        name = W1OpticalProbeConfiguration.NAME_KEY, //
        description = "grouping.connections")
public @interface W1OpticalProbeConfiguration {

    /** Optical probe configuration PID */
    public static final String W1_OPTICAL_PROBE_PID = "com.prividex.devices.supercomw1.osgi.connections.W1OpticalProbeConfiguration";

    /**
     * Metadata attributes names base name
     */
    public static final String BASENAME = "w1opticalprobeconfiguration" + ".";

    /** Simple OpticalProbe name key */
    @TranslationKey("W1/W2 Optical")
    public static final String NAME_KEY = BASENAME + "opticalprobe";

    /** OpticalProbe port */
    @TranslationKey("Port")
    public static final String PORT_KEY = BASENAME + "port";

    /**
     * No baud attribute is declared, because the configurator fixes the rate itself.
     */
    @AttributeDefinition(name = PORT_KEY, type = AttributeType.STRING)
    public String port() default "COM0";

}
