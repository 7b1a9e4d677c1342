/*
 * Declares one SON model that matches WATER and WARM_WATER at version 0x0A.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * This follows the same two-type pattern as Supercom281 (0x0E) and Supercom581 (0x14 to 0x16).
 * Their versions don't overlap, so each triple belongs to only one of the three.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x0A),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x0A) })
public final class Supercom580 extends KnownMBusModel {

    public static final Supercom580 instance = new Supercom580();

}
