/*
 * Declares one SON model with six identities: WATER and WARM_WATER at each of versions 0x14, 0x15
 * and 0x16.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Entries pair per version, WATER then WARM_WATER, and a new version needs both entries. Version
 * 0x16 also appears for SON in Prividex566, but under HCA, so the two lists share no triple.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x14),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x14),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x15),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x15),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x16),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x16) })
public final class Supercom581 extends KnownMBusModel {

    public static final Supercom581 instance = new Supercom581();

}
