package com.prividex.tasks.api.warnings;

import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.tasks.api.MBusDevice;

/**
 * Prividex device id using the PRIVIDEX connection type.
 */
public class PrividexRadioDeviceId extends PrividexDeviceId {

    public PrividexRadioDeviceId(MBusDevice dev) {
        super(dev);
    }

    /**
     * Fixes the connection type to PRIVIDEX.
     */
    public PrividexRadioDeviceId(Medium m, int v) {
        super(m, v, ConnectionType.PRIVIDEX);
    }

}
