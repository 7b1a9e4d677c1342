/*
 * Declares one SON model that matches twenty identities: HEAT, HEAT_FLOW, HEAT_COOLING,
 * COOLING_FLOW and COOLING_RETURN at each of versions 0x19, 0x1B, 0x1C and 0x20.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * The versions are not contiguous: 0x1A and 0x1D through 0x1F are absent, so a SON HEAT device at
 * 0x1A matches nothing here. Supercom323 uses 0x19 and 0x1A, and Supercom327 uses 0x1E through
 * 0x20, but only under OTHER or SMOKE_DETECTOR, so the device type keeps those triples apart from
 * these.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x19),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x19),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x19),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_FLOW, version = 0x19),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_RETURN, version = 0x19),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x1B),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x1B),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x1B),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_FLOW, version = 0x1B),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_RETURN, version = 0x1B),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x1C),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x1C),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x1C),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_FLOW, version = 0x1C),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_RETURN, version = 0x1C),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x20),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x20),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x20),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_FLOW, version = 0x20),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_RETURN, version = 0x20) })
public final class Supercal7x9 extends KnownMBusModel {

    public final static Supercal7x9 instance = new Supercal7x9();

    // (byte) 0x93 stores -109, because 147 exceeds 127. The value equals the constant in the other
    // Supercal classes, but it is a separate field.
    public static final byte APP_RESET_VERIFY_VOLUME = (byte) 0x93;

}
