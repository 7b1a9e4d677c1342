/*
 * Declares the metatype for the 878 optical probe settings: the PID also used by
 * K2HcaOpticalConfigurator, translation keys for its name and port, and a single port attribute.
 */
package com.prividex.devices.hca.osgi.connections;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(id=K2HcaOpticalProbeConfiguration.K2_OPTICAL_PROBE_PID, name = K2HcaOpticalProbeConfiguration.NAME_KEY, description = "grouping.connections")
public @interface K2HcaOpticalProbeConfiguration {
	public static final String K2_OPTICAL_PROBE_PID = "com.prividex.devices.hca.osgi.connections.K2HcaOpticalProbeConfiguration";
	public static final String BASENAME = "k2hcaopticalprobeconfiguration.";
	@TranslationKey("878 Optical")
	public static final String NAME_KEY = BASENAME + "opticalprobe";
	@TranslationKey("Port")
	public static final String PORT_KEY = BASENAME + "port";

	@AttributeDefinition(type = AttributeType.STRING, name = PORT_KEY)
	public String port() default "COM0";


}
