/*
 * Identifies the SupercomW2L model from SON version 0x41 (65) with device type WATER or
 * WARM_WATER, two entries in all, and keeps one eagerly built shared instance.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x41),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x41) })
public final class SupercomW2L extends KnownMBusModel {
   public static final SupercomW2L instance = new SupercomW2L();
}
