/*
 * Identifies the Supercom646 model, a SON device reported with the SYSTEMCOMPONENT device type
 * across a run of consecutive versions.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Nine entries covering every version from 0x0A to 0x12 (10 to 18) with no gaps, so 0x09 or 0x13
 * (19) is not listed. Supercom656 uses the same manufacturer and type at 0x1E, and SuperlinkC uses
 * them at 0x32 and 0x33, so the version is the only field that tells these three models apart.
 */
@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SYSTEMCOMPONENT, version = 0x0A),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SYSTEMCOMPONENT, version = 0x0B),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SYSTEMCOMPONENT, version = 0x0C),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SYSTEMCOMPONENT, version = 0x0D),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SYSTEMCOMPONENT, version = 0x0E),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SYSTEMCOMPONENT, version = 0x0F),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SYSTEMCOMPONENT, version = 0x10),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SYSTEMCOMPONENT, version = 0x11),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SYSTEMCOMPONENT, version = 0x12) })
public final class Supercom646 extends KnownMBusModel {
   public static final Supercom646 instance = new Supercom646();
}
