/*
 * Declares one SON model with the single identity OTHER at version 0x01.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Only the device type separates this entry from Supercal539's SON HEAT entry at 0x01.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.OTHER, version = 0x01) })
public final class Supercom540 extends KnownMBusModel {

    public static final Supercom540 instance = new Supercom540();

}
