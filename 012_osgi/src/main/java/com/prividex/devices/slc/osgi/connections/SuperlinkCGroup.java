package com.prividex.devices.slc.osgi.connections;

import com.prividex.fuji.osgi.mbusdata.api.AbstractDeviceGroup;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.i18n.annotations.TranslationKey;

/**
 * Device group for Superlink C devices. A single {@link #instance} is created.
 */
public final class SuperlinkCGroup extends AbstractDeviceGroup implements DeviceGroup {

  private static final String IMAGE_FILE = "/superlink-c/Superlink-C.png";
  public static final String SUPERLINK_C = "Superlink C";
  @TranslationKey("Superlink C")
  public static final String SUPERLINK_C_KEY = "key.superlinkc";
  private static SuperlinkCGroup instance = new SuperlinkCGroup();

  /**
   * Creates the group with its translation key and image.
   */
  private SuperlinkCGroup() {
    super(SUPERLINK_C_KEY, SuperlinkCGroup.class.getResourceAsStream(IMAGE_FILE));
  }

  /**
   * Return the {@link #instance}
   * @return the {@link #instance}
   */
  public static DeviceGroup getInstance() {
    return instance;
  }

}
