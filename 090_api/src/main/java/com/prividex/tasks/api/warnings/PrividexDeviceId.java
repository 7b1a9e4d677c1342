package com.prividex.tasks.api.warnings;

import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.MBusDevice;

/**
 * Device id with the manufacturer fixed to Prividex.
 */
public class PrividexDeviceId extends DeviceId {

    public PrividexDeviceId(MBusDevice dev) {
        super(dev);
    }

    /**
     * Always uses the Prividex manufacturer id.
     */
    public PrividexDeviceId(Medium m, int v, ConnectionType r) {
        super(KnownManufacturer.Prividex.getMfgId(), m, v, r);
    }

}
