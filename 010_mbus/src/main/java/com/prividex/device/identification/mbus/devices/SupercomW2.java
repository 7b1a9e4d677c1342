/*
 * Identifies the SupercomW2 model from SON version 0x2C (44) as WATER or WARM_WATER. That version
 * comes right after 0x2B, the last one in Supercom582. The class is not declared final.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x2C),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x2C) })
public class SupercomW2 extends KnownMBusModel {
   public static final SupercomW2 instance = new SupercomW2();
}
