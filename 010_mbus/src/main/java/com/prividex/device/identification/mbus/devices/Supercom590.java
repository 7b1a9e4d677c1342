/*
 * Identifies the Supercom590 model under two manufacturer codes, SON and NEO, and lists the same
 * version and device type pairs for each code.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Ten entries, five per manufacturer. Version 0x04 is listed only for WATER, while 0x05 and 0x06
 * are listed for both WATER and WARM_WATER, so a WARM_WATER device reporting 0x04 matches no entry
 * here.
 */
@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x04),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x05),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x05),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x06),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x06),
      @MBusModel(manufacturer = "NEO", deviceType = EN13757_DeviceType.WATER, version = 0x04),
      @MBusModel(manufacturer = "NEO", deviceType = EN13757_DeviceType.WATER, version = 0x05),
      @MBusModel(manufacturer = "NEO", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x05),
      @MBusModel(manufacturer = "NEO", deviceType = EN13757_DeviceType.WATER, version = 0x06),
      @MBusModel(manufacturer = "NEO", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x06) })
public final class Supercom590 extends KnownMBusModel {
   public static final Supercom590 instance = new Supercom590();
}
