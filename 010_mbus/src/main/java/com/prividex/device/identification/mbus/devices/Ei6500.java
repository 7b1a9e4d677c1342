/*
 * Declares one EIE SMOKE_DETECTOR identity at version 0x0C and answers true to isPrividexOrOem.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

@MBusModelIds(models = { @MBusModel(manufacturer = "EIE", deviceType = EN13757_DeviceType.SMOKE_DETECTOR, version = 0x0C) })
public final class Ei6500 extends KnownMBusModel {

    public static final Ei6500 instance = new Ei6500();

    @Override
    public boolean isPrividexOrOem() {
        return true;
    }

    // This repeats the annotation's version literal, but the two are separate, so changing one
    // leaves the other unchanged.
    public static final int DEFAULT_VERSION = 0x0C;

}
