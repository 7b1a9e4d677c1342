/*
 * Declares one SON model that matches OTHER at 0x19 and SMOKE_DETECTOR at 0x19 and 0x1A.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * OTHER is listed only at 0x19, so a SON OTHER device at 0x1A is not claimed here. SMOKE_DETECTOR
 * resumes at 0x1E in Supercom327.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.OTHER, version = 0x19),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SMOKE_DETECTOR, version = 0x19),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.SMOKE_DETECTOR, version = 0x1A) })
public final class Supercom323 extends KnownMBusModel {

    public static final Supercom323 instance = new Supercom323();

}
