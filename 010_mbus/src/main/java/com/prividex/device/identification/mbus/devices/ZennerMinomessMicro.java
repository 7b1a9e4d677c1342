/*
 * Identifies the ZennerMinomessMicro model from manufacturer ZRI in two groups: water device types
 * at version 0, and RADIO_CONVERTER_METER at versions 20 to 24.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Seven entries: WATER and WARM_WATER appear only at version 0, and RADIO_CONVERTER_METER appears
 * at each version from 20 to 24. A RADIO_CONVERTER_METER reporting version 0, or a WATER device
 * reporting 20, matches none of them.
 */
@MBusModelIds(models = {
      @MBusModel(manufacturer = "ZRI", deviceType = EN13757_DeviceType.WATER, version = 0),
      @MBusModel(manufacturer = "ZRI", deviceType = EN13757_DeviceType.WARM_WATER, version = 0),
      @MBusModel(manufacturer = "ZRI", deviceType = EN13757_DeviceType.RADIO_CONVERTER_METER, version = 20),
      @MBusModel(manufacturer = "ZRI", deviceType = EN13757_DeviceType.RADIO_CONVERTER_METER, version = 21),
      @MBusModel(manufacturer = "ZRI", deviceType = EN13757_DeviceType.RADIO_CONVERTER_METER, version = 22),
      @MBusModel(manufacturer = "ZRI", deviceType = EN13757_DeviceType.RADIO_CONVERTER_METER, version = 23),
      @MBusModel(manufacturer = "ZRI", deviceType = EN13757_DeviceType.RADIO_CONVERTER_METER, version = 24) })
public final class ZennerMinomessMicro extends KnownMBusModel {
   public static final ZennerMinomessMicro instance = new ZennerMinomessMicro();
}
