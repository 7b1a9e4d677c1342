package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Single identity: SON, HCA, version 0x10, kept distinct from the versions claimed by Prividex502
 * and Prividex566.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HCA, version = 0x10) })
public final class Prividex556 extends KnownMBusModel {

    public static final Prividex556 instance = new Prividex556();

}
