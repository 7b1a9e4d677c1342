/*
 * Identifies the SupercomSa2 model as SON with device type SMOKE_DETECTOR at version 12 or 13, and
 * names one of those versions as a default.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * SupercomP lists the same versions, 12 and 13, with device type OTHER, so the device type decides
 * between the two models.
 */
@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SMOKE_DETECTOR, version = 12),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SMOKE_DETECTOR, version = 13) })
public final class SupercomSa2 extends KnownMBusModel {
   // Equals the first of the two versions listed in the annotation.
   public static final int DEFAULT_VERSION = 12;
   public static final SupercomSa2 instance = new SupercomSa2();
}
