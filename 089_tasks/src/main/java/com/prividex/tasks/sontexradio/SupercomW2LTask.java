/*
 * Task base for W2L devices: setDevice stores the device in the inherited field, the known device
 * is fixed to W2L and getAgent returns null.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.w2l.SUPERCOM_W2L;

public abstract class SupercomW2LTask extends AbstractPrividexRadioDeviceTask {

    public void setDevice(SupercomW2LDevice dev) {
        device = dev;
    }

    @Override
    public KnownDevice getKnownDevice() {
        return SUPERCOM_W2L.instance;
    }

    public String getAgent() {
        return null;
    }

}
