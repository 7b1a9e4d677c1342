/*
 * Describes a wMBus-only device model. The base class fixes isUnique to true, and the nested
 * SONOREAD_HCA singleton binds WMBUS to SonoreadHca.instance and sends option saving to another
 * task class.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.device.identification.mbus.devices.SonoreadHca;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

public class KnownDanfossDevice extends KnownDevice {

    protected KnownDanfossDevice(ConnectionType[] connTypes, KnownMBusModel model) {
        super(connTypes, model);
    }

    public boolean isUnique() {
        return true;
    }

    public static final class SONOREAD_HCA extends KnownDanfossDevice {

        /**
         * Built once during class initialization; the private constructor keeps it the only
         * instance.
         */
        public static final SONOREAD_HCA instance = new SONOREAD_HCA();

        private SONOREAD_HCA() {
            // Only WMBUS is listed, and no default read agent is set for it.
            super(new ConnectionType[]{ConnectionType.WMBUS}, SonoreadHca.instance);
        }

        /**
         * Options for this device are saved through the Prividex 566 task.
         */
        @Override
        public Class<? extends DeviceTask> getOptionSaveClass() {
            return Prividex566Task.class;
        }
    }

}
