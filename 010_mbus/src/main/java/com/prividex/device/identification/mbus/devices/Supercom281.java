/*
 * Declares one SON model that matches WATER and WARM_WATER at version 0x0E.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Both device types share the one version. Supporting another version means repeating both
 * entries, as Supercom580 and Supercom581 do for each of their versions.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x0E),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x0E) })
public final class Supercom281 extends KnownMBusModel {

    public static final Supercom281 instance = new Supercom281();
}
