/*
 * Identifies the WehrleFam model under manufacturer codes WEH and MEH, for WATER and WARM_WATER
 * devices whose version lies from 32 to 44. The class adds only its annotation and one shared
 * instance created at initialization. The annotation spells out every combination one by one
 * rather than describing a range. WehrleEwz uses the same two codes and device types, but with
 * versions 1 to 5.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Fifty-two entries: 13 versions (32 to 44 inclusive) times 2 device types times 2 manufacturer
 * codes, listed first for WEH and then repeated for MEH in the same order. Each entry names
 * manufacturer, type and version together, so a device is accepted only when all three match one
 * line; WEH WATER 45 or MEH WARM_WATER 31 matches none. Version 32 equals 0x20, the number
 * SupercomW1 lists, and only the manufacturer code keeps those entries apart.
 */
@MBusModelIds(models = {
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 32),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 32),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 33),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 33),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 34),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 34),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 35),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 35),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 36),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 36),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 37),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 37),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 38),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 38),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 39),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 39),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 40),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 40),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 41),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 41),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 42),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 42),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 43),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 43),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 44),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 44),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 32),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 32),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 33),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 33),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 34),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 34),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 35),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 35),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 36),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 36),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 37),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 37),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 38),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 38),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 39),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 39),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 40),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 40),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 41),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 41),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 42),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 42),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 43),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 43),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 44),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 44) })
public final class WehrleFam extends KnownMBusModel {
   // Built eagerly during class initialization and published through this public static final
   // field, so every reader of WehrleFam.instance gets the same object.
   public static final WehrleFam instance = new WehrleFam();
}
