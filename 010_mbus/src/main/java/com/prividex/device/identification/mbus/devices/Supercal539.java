/*
 * Declares one SON model with HEAT at versions 0x01 through 0x04, and HEAT_FLOW and HEAT_COOLING
 * only at 0x04.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * A SON HEAT_FLOW device reporting 0x01 to 0x03 matches no entry here, because only version 0x04
 * lists all three types.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x01),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x02),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x03),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x04),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x04),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x04) })
public final class Supercal539 extends KnownMBusModel {

    public final static Supercal539 instance = new Supercal539();

    // This holds the same -109 byte value as the other Supercal constants, kept as its own field.
    public static final byte APP_RESET_VERIFY_VOLUME = (byte) 0x93;

}
