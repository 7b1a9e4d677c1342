/*
 * Declares one SON model with the single identity OTHER at version 0x0A.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * Supercom580 (WATER) and Supercal531 (HEAT) also use version 0x0A, and the OTHER type separates
 * this entry from theirs.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.OTHER, version = 0x0A) })
public final class Supercom541 extends KnownMBusModel {

    public static final Supercom541 instance = new Supercom541();

}
