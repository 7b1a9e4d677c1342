/*
 * Identifies the SupercomW1 model from SON version 0x20 (32) as WATER or WARM_WATER. The class is
 * not declared final, so it can be subclassed.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x20),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x20) })
public class SupercomW1 extends KnownMBusModel {
   public static final SupercomW1 instance = new SupercomW1();
}
