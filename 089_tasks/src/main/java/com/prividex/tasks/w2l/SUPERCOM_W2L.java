/*
 * The one SUPERCOM_W2L object pairs the SupercomW2L identification with wireless M-Bus as its sole
 * connection type. getOptionSaveClass gives null.
 */
package com.prividex.tasks.w2l;

import com.prividex.device.identification.mbus.devices.SupercomW2L;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

/**
 * The Supercom W2L water meter module, read over wireless M-Bus.
 */
public final class SUPERCOM_W2L extends KnownDevice {

    public static final SUPERCOM_W2L instance = new SUPERCOM_W2L();

    private SUPERCOM_W2L() {
        super(new ConnectionType[]{ConnectionType.WMBUS}, SupercomW2L.instance);
    }

    @Override
    public Class<? extends DeviceTask> getOptionSaveClass() {
        return null;
    }
}
