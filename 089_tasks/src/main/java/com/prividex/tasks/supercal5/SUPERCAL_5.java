/*
 * Describes one known device: the connection types it accepts, its link to the Supercal5
 * identification, default read-agent addresses for two of those types, and ReadSc5Task as the task
 * class whose options are saved. The constructor is private, so the public instance is the only
 * one.
 */
package com.prividex.tasks.supercal5;

import com.prividex.device.identification.mbus.devices.Supercal5;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.ReadSc5Task;

public final class SUPERCAL_5 extends KnownDevice {
    public static final SUPERCAL_5 instance = new SUPERCAL_5();
    /**
     * The cast makes the stored byte negative, -109, when it is read as a signed value.
     */
    public static final byte APP_RESET_VERIFY_VOLUME = (byte) 0x93;
    
    private SUPERCAL_5(){
        super(new ConnectionType[]{ConnectionType.PRIVIDEX, ConnectionType.WMBUS, 
            ConnectionType.DIRECT, ConnectionType.LORA, ConnectionType.UNKNOWN}, Supercal5.instance);
        
        // Only PRIVIDEX and WMBUS get a default read agent here; the other connection types get none
        // from this constructor.
        setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/SonSupercal5-read");
        setDefaultToolsSupercomReadAgent(ConnectionType.WMBUS, "http://www.prividex.com/WirelessMBus-read");
    }

    @Override
    public Class<? extends DeviceTask> getOptionSaveClass() {
        return ReadSc5Task.class;
    }
}
