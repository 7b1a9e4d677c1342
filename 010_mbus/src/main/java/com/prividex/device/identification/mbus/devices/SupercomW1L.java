/*
 * Identifies the SupercomW1L model from SON version 0x43 (67) with either WATER or WARM_WATER, and
 * holds one shared instance.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x43),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x43) })
public final class SupercomW1L extends KnownMBusModel {
   public static final SupercomW1L instance = new SupercomW1L();
}
