package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * One identity only: manufacturer DFS, HCA device type, version 0x16. The same version under SON
 * belongs to Prividex566 instead.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "DFS", deviceType = EN13757_DeviceType.HCA, version = 0x16) })
public final class SonoreadHca extends KnownMBusModel {

    public static final SonoreadHca instance = new SonoreadHca();

    @Override
    public boolean isPrividexOrOem() {
        return true;
    }

}
