/*
 * Declares one SON model that matches twenty identities: five device types (HEAT, HEAT_FLOW,
 * HEAT_COOLING, COOLING_FLOW and COOLING_RETURN) at each of versions 0x46 through 0x49. It also
 * carries a one-byte constant, APP_RESET_VERIFY_VOLUME.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Entries are grouped five per version. Adding a version therefore needs all five device types, or
 * that version matches only some of them. Versions 0x46 and 0x47 also appear for SON in
 * Superaqua1, but there under WATER and WARM_WATER, so no triple is shared.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x46),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x46),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x46),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_FLOW, version = 0x46),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_RETURN, version = 0x46),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x47),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x47),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x47),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_FLOW, version = 0x47),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_RETURN, version = 0x47),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x48),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x48),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x48),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_FLOW, version = 0x48),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_RETURN, version = 0x48),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT, version = 0x49),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_FLOW, version = 0x49),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.HEAT_COOLING, version = 0x49),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_FLOW, version = 0x49),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.COOLING_RETURN, version = 0x49) })
public final class Supercal5 extends KnownMBusModel {

    public final static Supercal5 instance = new Supercal5();

    // 0x93 is 147, above byte's maximum of 127, so the cast is required and the stored value is
    // -109. Compare it with another byte or mask it with & 0xFF, because a byte promoted to int
    // never equals the int literal 0x93.
    public static final byte APP_RESET_VERIFY_VOLUME = (byte) 0x93;

}
