/*
 * Declares wMBus-only device models as singletons. Each binds WMBUS to one KnownMBusModel and
 * names, through getOptionSaveClass, the task class that saves its options. Constructors pass the
 * connection array and model to KnownDevice first; two of the three then set a default read agent
 * for WMBUS.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.device.identification.mbus.devices.Supercom327;
import com.prividex.device.identification.mbus.devices.Supercom547;
import com.prividex.device.identification.mbus.devices.Supercom587;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.wMBus.Supercom547DeviceTask;

public class KnownPrividexWMBusDevice extends KnownDevice {

    /**
     * Public, so code outside this package can also build a device from a model.
     */
    public KnownPrividexWMBusDevice(ConnectionType[] connTypes, KnownMBusModel instance) {
        super(connTypes, instance);
    }

    public boolean isUnique() {
        return true;
    }

    public static final class SUPERCOM_327 extends KnownPrividexWMBusDevice {

        /**
         * Single instance created on class initialization. Its options go to Supercom323Task even
         * though its model is Supercom327.
         */
        public static final KnownPrividexWMBusDevice.SUPERCOM_327 instance = new KnownPrividexWMBusDevice.SUPERCOM_327();

        private SUPERCOM_327() {
            super(new ConnectionType[]{ConnectionType.WMBUS}, Supercom327.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.WMBUS, "http://www.prividex.com/WirelessMBus-read");
        }

        @Override
        public Class<? extends DeviceTask> getOptionSaveClass() {
            return Supercom323Task.class;
        }
    }

    public static final class SUPERCOM_547 extends KnownPrividexWMBusDevice {

        public static final KnownPrividexWMBusDevice.SUPERCOM_547 instance = new KnownPrividexWMBusDevice.SUPERCOM_547();

        private SUPERCOM_547() {
            // The trailing comma in the array initializer is legal Java and adds no element, so
            // the array holds just WMBUS.
            super(new ConnectionType[]{ConnectionType.WMBUS,}, Supercom547.instance);
            // Uses its own agent string rather than the wireless read agent string passed by
            // SUPERCOM_327.
            setDefaultToolsSupercomReadAgent(ConnectionType.WMBUS, "http://www.prividex.com/Son547-read");
        }

        @Override
        public Class<? extends DeviceTask> getOptionSaveClass() {
            return Supercom547DeviceTask.class;
        }
    }
    
    /**
     * No default read agent is set here; options are saved through the Prividex 566 task.
     */
    public static final class SUPERCOM_587 extends KnownPrividexWMBusDevice {

        public static final KnownPrividexWMBusDevice.SUPERCOM_587 instance = new KnownPrividexWMBusDevice.SUPERCOM_587();

        private SUPERCOM_587() {
            super(new ConnectionType[]{ConnectionType.WMBUS,}, Supercom587.instance);
        }

        @Override
        public Class<? extends DeviceTask> getOptionSaveClass() {
            return Prividex566Task.class;
        }
    }
}
