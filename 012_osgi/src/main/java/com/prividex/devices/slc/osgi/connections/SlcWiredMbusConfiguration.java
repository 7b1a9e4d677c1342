/*
 * Declares the metatype settings for the Superlink C wired M-Bus connection. The PID is the key
 * under which the configurator component finds its stored settings. The name and port labels are
 * translation keys that share one prefix. The single attribute, port, defaults to COM0 when
 * nothing is stored.
 */
package com.prividex.devices.slc.osgi.connections;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(id=SlcWiredMbusConfiguration.SLC_WIRED_MBUS_PID, name=SlcWiredMbusConfiguration.NAME_KEY, description="grouping.connections")
public @interface SlcWiredMbusConfiguration {
  /**
   * Must match the configurationPid of SlcWiredMbusConfigurator, or that component would not
   * receive these properties.
   */
  public static final String SLC_WIRED_MBUS_PID = "com.prividex.devices.slc.osgi.connections.SlcWiredMbusConfiguration";
  public static final String BASENAME = "slcwiredmbusconfiguration.";
  @TranslationKey("SL-C Wired Mbus")
  public static final String NAME_KEY = BASENAME+"wiredmbus";
  @TranslationKey("Port")
  public static final String PORT_KEY = BASENAME+"port";
  
  @AttributeDefinition(name=PORT_KEY, type=AttributeType.STRING)
  String port() default "COM0";
}
