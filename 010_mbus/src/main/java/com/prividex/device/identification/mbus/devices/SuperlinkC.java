/*
 * Identifies the SuperlinkC model from SON SYSTEMCOMPONENT versions 0x32 and 0x33 (50 and 51).
 * Supercom583 lists the same versions with water types, so the device type keeps the two apart.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SYSTEMCOMPONENT, version = 0x32),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SYSTEMCOMPONENT, version = 0x33) })
public final class SuperlinkC extends KnownMBusModel {
   public static final SuperlinkC instance = new SuperlinkC();
}
