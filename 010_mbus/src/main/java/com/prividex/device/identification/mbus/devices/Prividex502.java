package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Single identity: SON, HCA, version 0x04; Prividex556 and Prividex566 claim other HCA versions from
 * the same manufacturer.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HCA, version = 0x04) })
public final class Prividex502 extends KnownMBusModel {

    public static final Prividex502 instance = new Prividex502();
}
