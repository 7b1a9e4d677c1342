/*
 * Declares two wMBus-only device models as singletons, each bound to one KnownMBusModel with no
 * default read agent or option-saving override.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.device.identification.mbus.devices.WehrleEwz;
import com.prividex.device.identification.mbus.devices.WehrleFam;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

public class KnownWehrleDevice extends KnownDevice {

    /**
     * This base class defines no isUnique of its own and leaves it to each subclass; both nested
     * models return true.
     */
    protected KnownWehrleDevice(ConnectionType[] connTypes, KnownMBusModel model) {
        super(connTypes, model);
    }

    public static final class WEHRLE_EWZ extends KnownWehrleDevice {

        /**
         * Created during class initialization; the private constructor below keeps this the only
         * instance.
         */
        public static final KnownWehrleDevice.WEHRLE_EWZ instance = new KnownWehrleDevice.WEHRLE_EWZ();

        public boolean isUnique() {
            return true;
        }

        private WEHRLE_EWZ() {
            super(new ConnectionType[]{ConnectionType.WMBUS}, WehrleEwz.instance);
        }
    }

    public static final class WEHRLE_FAM extends KnownWehrleDevice {

        public static final KnownWehrleDevice.WEHRLE_FAM instance = new KnownWehrleDevice.WEHRLE_FAM();

        public boolean isUnique() {
            return true;
        }

        private WEHRLE_FAM() {
            super(new ConnectionType[]{ConnectionType.WMBUS}, WehrleFam.instance);
        }
    }
    
}
