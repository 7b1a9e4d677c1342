/*
 * Declares one model that covers two SON HCA identities, at versions 0x16 and 0x17.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Version 0x16 also appears in SonoreadHca, but there under DFS, so the manufacturer keeps those
 * triples apart.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HCA, version = 0x16),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HCA, version = 0x17) })
public final class Prividex566 extends KnownMBusModel {

    public static final Prividex566 instance = new Prividex566();

}
