/*
 * A single known-device instance that ties the SupercomW1L identification to the wireless M-Bus
 * connection type only. The private constructor keeps it the only one, and it has no option save
 * class.
 */
package com.prividex.tasks.w2l;

import com.prividex.device.identification.mbus.devices.SupercomW1L;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

/**
 * The Supercom W1L water meter module, read over wireless M-Bus.
 */
public final class SUPERCOM_W1L extends KnownDevice {

    public static final SUPERCOM_W1L instance = new SUPERCOM_W1L();

    private SUPERCOM_W1L() {
        super(new ConnectionType[]{ConnectionType.WMBUS}, SupercomW1L.instance);
    }

    @Override
    public Class<? extends DeviceTask> getOptionSaveClass() {
        return null;
    }
}
