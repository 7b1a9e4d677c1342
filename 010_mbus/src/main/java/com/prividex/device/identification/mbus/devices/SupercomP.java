/*
 * Identifies the SupercomP model by manufacturer SON, device type OTHER and versions 12 and 13,
 * and also gives string patterns built on the same two numbers.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

@MBusModelIds(models = {
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.OTHER, version = 12),
      @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.OTHER, version = 13) })
public final class SupercomP extends KnownMBusModel {
   // Both patterns are anchored at each end. 'MBUS:SON:7:12:0' matches, but 'MBUS:SON:7:120:0'
   // does not. Because the field uses [0-9]*, an empty third field, as in 'MBUS:SON::12:0', also
   // matches.
   public static final String[] SUPERCOM_P_TYPE_PATTERNS = {
         "^MBUS:SON:[0-9]*:12:0$",
         "^MBUS:SON:[0-9]*:13:0$"
   };
   public static final SupercomP instance = new SupercomP();

}
