/*
 * Declares the metatype configuration for a virtual device: a directory, a read-only directory
 * history and a device file name. Each attribute's label is a translation key formed from BASENAME
 * plus a suffix, for example "virtualdevicesettingsconfiguration.directory".
 */
package com.prividex.fuji.osgi.virtualdevice.settings;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;
import org.osgi.service.metatype.annotations.Option;

@ObjectClassDefinition(id = "com.prividex.fuji.osgi.virtualdevice.settings.VirtualDeviceSettingsConfiguration", name = VirtualDeviceSettingsConfiguration.NAME_KEY, description = "grouping.connections")
public @interface VirtualDeviceSettingsConfiguration {

  final static String BASENAME = "virtualdevicesettingsconfiguration.";

  @TranslationKey("Virtual device")
  static final String NAME_KEY = BASENAME + "virtualdevice";

  @TranslationKey("Directory")
  static final String DIRECTORY_KEY = BASENAME + "directory";

  @TranslationKey("Directory history")
  static final String DIRECTORY_HISTORY_KEY = BASENAME + "directoryhistory";

  @TranslationKey("Device File")
  static final String DEVICE_KEY = BASENAME + "device";

  /**
   * The option marks this attribute for a directory editor. Its default "internal" is the same
   * directory value that VirtualConnectionFactory matches separately and maps to no directory.
   */
  @AttributeDefinition(name = DIRECTORY_KEY, type = AttributeType.STRING, options = { @Option(label = "inputType", value = "editor.directory") })
  String directory() default "internal";

  /**
   * The "access.readonly" option flags the history as not editable, and it starts out empty.
   */
  @AttributeDefinition(name = DIRECTORY_HISTORY_KEY, type = AttributeType.STRING, options = {
      @Option(label = "access.type", value = "access.readonly") })
  String directoryHistory() default "";

  /**
   * The device name starts empty, with no editor option given.
   */
  @AttributeDefinition(name = DEVICE_KEY, type = AttributeType.STRING)
  String device() default "";
}
