/*
 * Declares a model that matches twelve identities: three manufacturers (SON, WEH and SEN), each
 * with WATER and WARM_WATER, at versions 0x46 and 0x47. It also splits them into three nested
 * subtypes, one per manufacturer, with four identities each. Each subtype extends KnownMBusModel
 * directly rather than Superaqua1, implements IModelIdentification.SubType and holds its own
 * instance. The WEH and SEN subtypes answer true to isPrividexOrOem, while the parent and the SON
 * subtype keep the base class answer.
 */
package com.prividex.device.identification.mbus.devices;

import com.prividex.device.identification.api.IModelIdentification;
import com.prividex.device.identification.api.mbus.MBusModel;
import com.prividex.device.identification.api.mbus.MBusModelIds;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;

/**
 * This list is exactly the union of the three nested lists, so every triple here also appears in
 * one subtype. An entry added only here belongs to no subtype unless it is also added to the
 * matching nested list.
 */
@MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x46),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x46),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x47),
        @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x47),
        @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 0x46),
        @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x46),
        @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 0x47),
        @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x47),
        @MBusModel(manufacturer = "SEN", deviceType = EN13757_DeviceType.WATER, version = 0x46),
        @MBusModel(manufacturer = "SEN", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x46),
        @MBusModel(manufacturer = "SEN", deviceType = EN13757_DeviceType.WATER, version = 0x47),
        @MBusModel(manufacturer = "SEN", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x47) })
public class Superaqua1 extends KnownMBusModel {

    // Only the parent's instance is created when Superaqua1 initializes. Each nested instance is
    // created when its own class is first initialized.
    public static final Superaqua1 instance = new Superaqua1();

    // SON subset of the parent list. It does not override isPrividexOrOem, unlike the WEH and SEN
    // subtypes, so it keeps the base class answer.
    @MBusModelIds(models = { @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x46),
            @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x46),
            @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WATER, version = 0x47),
            @MBusModel(manufacturer = "SON", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x47) })
    public static class SonSuperaqua1 extends KnownMBusModel implements IModelIdentification.SubType {
        // Java initializes a nested class separately from its enclosing class, so loading
        // Superaqua1 alone does not create this instance.
        public static final SonSuperaqua1 instance = new SonSuperaqua1();
    }

    // This list holds the same device types and versions as the parent, with the manufacturer
    // fixed to WEH.
    @MBusModelIds(models = { @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 0x46),
            @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x46),
            @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WATER, version = 0x47),
            @MBusModel(manufacturer = "WEH", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x47) })
    public static class WehSuperaqua1 extends KnownMBusModel implements IModelIdentification.SubType {
        public static final WehSuperaqua1 instance = new WehSuperaqua1();

        // The parent lists the same WEH triples but does not override this method, so for those
        // triples it gives the base class answer while this subtype returns true.
        @Override
        public boolean isPrividexOrOem() {
            return true;
        }
    }

    // This list mirrors the WEH subtype with the manufacturer SEN, including the override below.
    @MBusModelIds(models = { @MBusModel(manufacturer = "SEN", deviceType = EN13757_DeviceType.WATER, version = 0x46),
            @MBusModel(manufacturer = "SEN", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x46),
            @MBusModel(manufacturer = "SEN", deviceType = EN13757_DeviceType.WATER, version = 0x47),
            @MBusModel(manufacturer = "SEN", deviceType = EN13757_DeviceType.WARM_WATER, version = 0x47) })
    public static class SenSuperaqua1 extends KnownMBusModel implements IModelIdentification.SubType {
        public static final SenSuperaqua1 instance = new SenSuperaqua1();

        @Override
        public boolean isPrividexOrOem() {
            return true;
        }
    }

}
