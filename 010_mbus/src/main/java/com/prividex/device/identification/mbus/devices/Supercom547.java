/*
 * Declares one ARF model at version 0x03 and passes its instance to register when the class
 * initializes; it is the only class among these that does so.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

@MBusModelIds(models = { @MBusModel(manufacturer = "ARF", deviceType = EN13757_DeviceType.WATER, version = 0x03),
        @MBusModel(manufacturer = "ARF", deviceType = EN13757_DeviceType.ELECTRICITY, version = 0x03),
        @MBusModel(manufacturer = "ARF", deviceType = EN13757_DeviceType.HEAT, version = 0x03),
        @MBusModel(manufacturer = "ARF", deviceType = EN13757_DeviceType.GAS, version = 0x03),
        @MBusModel(manufacturer = "ARF", deviceType = EN13757_DeviceType.DEVICETYPE_ANY, version = 0x03) })
public final class Supercom547 extends KnownMBusModel {

    public static final Supercom547 instance = new Supercom547();

    static {
        // Static initializers run in textual order, so instance is already assigned here. Placing
        // this block above the field would pass null.
        register(instance);
    }

}
