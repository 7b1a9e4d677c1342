/*
 * Identifies the Supercom656 model from one combination: manufacturer SON, device type
 * SYSTEMCOMPONENT, version 0x1E (30). It keeps a single shared instance.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SYSTEMCOMPONENT, version = 0x1E) })
public final class Supercom656 extends KnownMBusModel {
   public static final Supercom656 instance = new Supercom656();
}
