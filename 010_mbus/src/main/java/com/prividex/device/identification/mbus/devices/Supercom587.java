/*
 * Identifies the Supercom587 model by a single version, 0x3C (60), accepted as either WATER or
 * WARM_WATER under manufacturer SON.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x3C),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x3C) })
public final class Supercom587 extends KnownMBusModel {
   // Built eagerly during class initialization and shared through this public static final field.
   public static final Supercom587 instance = new Supercom587();
}
