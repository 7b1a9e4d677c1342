/*
 * Declares one wMBus-only device model as a singleton bound to a single KnownMBusModel, with
 * isUnique fixed to true in the base class.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.device.identification.mbus.devices.ZennerMinomessMicro;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.wMBus.ZriMicroDeviceTask;

public class KnownZennerDevice extends KnownDevice {

    protected KnownZennerDevice(ConnectionType[] connTypes, KnownMBusModel model) {
        super(connTypes, model);
    }

    public boolean isUnique() {
        return true;
    }

    public static final class MINOMESS_MICRO extends KnownZennerDevice {

        /**
         * Built once when the class initializes; the private constructor stops any other
         * construction.
         */
        public static final MINOMESS_MICRO instance = new MINOMESS_MICRO();

        private MINOMESS_MICRO() {
            super(new ConnectionType[]{ConnectionType.WMBUS}, ZennerMinomessMicro.instance);
        }

        /**
         * Sends option saving to ZriMicroDeviceTask from the wMBus task package.
         */
        @Override
        public Class<? extends DeviceTask> getOptionSaveClass() {
            return ZriMicroDeviceTask.class;
        }
    }
}
