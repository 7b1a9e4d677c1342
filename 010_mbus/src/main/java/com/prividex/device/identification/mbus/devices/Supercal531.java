/*
 * Declares one SON model that matches fifteen identities: HEAT, HEAT_FLOW and HEAT_COOLING at each
 * of versions 0x0A through 0x0E. It also carries the same one-byte constant as the other Supercal
 * classes.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Unlike Supercal5 and Supercal7x9, there are no COOLING_FLOW or COOLING_RETURN entries, so a SON
 * cooling type at these versions is not claimed here. Version 0x0A also appears in Supercom541
 * (OTHER) and Supercom580 (WATER, WARM_WATER), and the device type keeps these apart.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x0A),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x0A),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x0A),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x0B),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x0B),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x0B),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x0C),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x0C),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x0C),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x0D),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x0D),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x0D),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x0E),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x0E),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x0E) })
public final class Supercal531 extends KnownMBusModel {

    public final static Supercal531 instance = new Supercal531();

    // The cast yields -109, because 0x93 is 147 and past the byte range. This field is defined
    // separately from the equal constants in Supercal5, Supercal539 and Supercal7x9.
    public static final byte APP_RESET_VERIFY_VOLUME = (byte) 0x93;

}
