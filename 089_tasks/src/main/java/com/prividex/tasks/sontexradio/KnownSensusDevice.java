/*
 * Base class whose protected constructor forwards connection types and a model to KnownDevice and
 * whose isUnique always returns true; no models are declared in it.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

public class KnownSensusDevice extends KnownDevice {
    protected KnownSensusDevice(ConnectionType[] connTypes, KnownMBusModel model) {
        super(connTypes, model);
    }

    public boolean isUnique() {
        return true;
    }
}
