/*
 * Both constructors delegate to PrividexDeviceId. The medium-and-version constructor sets
 * connection type WMBUS, while the device constructor copies the manufacturer and radio from the
 * device.
 */
package com.prividex.tasks.api.warnings;

import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.tasks.api.MBusDevice;

/**
 * Prividex device id using the WMBUS connection type.
 */
public class PrividexWMbusDeviceId extends PrividexDeviceId {

    public PrividexWMbusDeviceId(MBusDevice dev) {
        super(dev);
    }

    public PrividexWMbusDeviceId(Medium m, int v) {
        super(m, v, ConnectionType.WMBUS);
    }

}
