/*
 * Declares one SON model that matches SMOKE_DETECTOR at versions 0x1E, 0x1F and 0x20.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * A SON SMOKE_DETECTOR at 0x1B through 0x1D falls between this list and Supercom323's, which ends
 * at 0x1A, so neither model matches it.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SMOKE_DETECTOR, version = 0x1E),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SMOKE_DETECTOR, version = 0x1F),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SMOKE_DETECTOR, version = 0x20) })
public final class Supercom327 extends KnownMBusModel {

    public static final Supercom327 instance = new Supercom327();

}
