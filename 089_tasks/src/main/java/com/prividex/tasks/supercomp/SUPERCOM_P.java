/*
 * Singleton description of a known device, tied to the SupercomP identification and allowed over
 * direct, LoRa and unknown connections.
 */
package com.prividex.tasks.supercomp;

import com.prividex.device.identification.mbus.devices.SupercomP;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

public final class SUPERCOM_P extends KnownDevice {

    /**
     * Anchored patterns: the string starts with MBUS:SON:, then any digits (possibly none), then
     * ends with 12:0 or 13:0.
     */
    public static final String[] SUPERCOM_P_TYPE_PATTERNS = {"^MBUS:SON:[0-9]*:12:0$", "^MBUS:SON:[0-9]*:13:0$"};

    public static final SUPERCOM_P instance = new SUPERCOM_P();

    /**
     * Private, so instance is the only object.
     */
    private SUPERCOM_P() {
        super(new ConnectionType[]{ConnectionType.DIRECT, ConnectionType.LORA, ConnectionType.UNKNOWN},
                SupercomP.instance);
    }

    @Override
    public Class<? extends DeviceTask> getOptionSaveClass() {
        // No option save class is given.
        return null;
    }

}
