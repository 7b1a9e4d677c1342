/*
 * Provides the single device group for virtual devices. Its label comes from a translation key,
 * and its image is read from a classpath resource.
 */
package com.prividex.fuji.osgi.virtualdevice.settings;

import com.prividex.fuji.osgi.mbusdata.api.AbstractDeviceGroup;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.i18n.annotations.TranslationKey;

public final class VirtualDeviceGroup extends AbstractDeviceGroup implements DeviceGroup {

  private static final String IMAGE_FILE = "/virtualdevice.png";
  public static final String VIRTUAL_DEVICE_NAME = "Virtual Device";

  @TranslationKey(VIRTUAL_DEVICE_NAME)
  public static final String VIRTUAL_DEVICE_SETTINGS_KEY = "key.virtualdevicesettings";
  /**
   * Created eagerly when the class loads; getInstance always returns this object.
   */
  private static VirtualDeviceGroup instance = new VirtualDeviceGroup();

  private VirtualDeviceGroup() {
    // getResourceAsStream returns null if the image resource is not on the classpath.
    super(VIRTUAL_DEVICE_SETTINGS_KEY, VirtualDeviceGroup.class.getResourceAsStream(IMAGE_FILE));
  }

  public static DeviceGroup getInstance() {
    return instance;
  }
}
