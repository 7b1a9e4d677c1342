/*
 * Identifies the WehrleEwz model under two manufacturer codes, WEH and MEH, for WATER and
 * WARM_WATER devices at low version numbers. The annotation repeats one grid of entries for each
 * code, and the class holds a single shared instance built at class initialization.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Twenty entries: 2 manufacturer codes times versions 1 to 5 times 2 device types. Versions here
 * are decimal. WehrleFam covers the same codes and types from 32 to 44, so versions 6 to 31 match
 * neither class. A version added under only one code would be recognised for that code alone.
 */
@MBusModelIds(models = {
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 1),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 1),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 2),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 2),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 3),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 3),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 4),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 4),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 5),
      @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 5),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 1),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 1),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 2),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 2),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 3),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 3),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 4),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 4),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WATER, version = 5),
      @MBusModel(manufacturer = "MEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 5) })
public final class WehrleEwz extends KnownMBusModel {
   // Created once when the class is first initialized and shared through this public static final
   // field.
   public static final WehrleEwz instance = new WehrleEwz();
}
