/*
 * Identifies the Supercom583 model through the manufacturer, device type and version combinations
 * in its annotation, and exposes one shared instance.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Versions 0x32 and 0x33 (50 and 51) for WATER and WARM_WATER. SuperlinkC uses the same two
 * versions with SYSTEMCOMPONENT, so the device type alone separates the two models.
 */
@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x32),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x32),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x33),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x33) })
public final class Supercom583 extends KnownMBusModel {
   public static final Supercom583 instance = new Supercom583();
}
