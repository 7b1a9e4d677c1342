/*
 * Marks the Supercom582 model by listing, in its class annotation, each accepted combination of
 * manufacturer code, EN 13757 device type and version, and holds one shared instance of the class.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Eight entries: versions 0x28 to 0x2B (40 to 43), each paired with both WATER and WARM_WATER. All
 * three fields must line up together, so SON WATER at version 0x2C is not in this list; it appears
 * under SupercomW2.
 */
@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x28),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x28),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x29),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x29),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x2A),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x2A),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x2B),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x2B) })
public final class Supercom582 extends KnownMBusModel {
   public static final Supercom582 instance = new Supercom582();
}
