/*
 * Task base for W1 devices: setDevice stores the device in the inherited field, the known device
 * is fixed to W1 and getAgent returns null.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercomw1.SupercomW1;

public abstract class SupercomW1RTask extends AbstractPrividexRadioDeviceTask {

    public void setDevice(SupercomW1Device dev) {
        device = dev;
    }

    @Override
    public KnownDevice getKnownDevice() {
        return SupercomW1.instance;
    }

    public String getAgent() {
        return null;
    }

}
