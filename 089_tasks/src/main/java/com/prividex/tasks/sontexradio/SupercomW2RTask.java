/*
 * Task base for W2 devices: setDevice stores the device in the inherited field, the known device
 * is fixed to W2 and getAgent returns null.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercomw2.SupercomW2;

public abstract class SupercomW2RTask extends AbstractPrividexRadioDeviceTask {

    public void setDevice(SupercomW2Device dev) {
        device = dev;
    }

    @Override
    public KnownDevice getKnownDevice() {
        return SupercomW2.instance;
    }

    public String getAgent() {
        return null;
    }

}
