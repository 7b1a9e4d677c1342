/*
 * Task base for W1L devices: setDevice stores the device in the inherited field, the known device
 * is fixed to W1L and getAgent returns null.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.w2l.SUPERCOM_W1L;

public abstract class SupercomW1LTask extends AbstractPrividexRadioDeviceTask {

    public void setDevice(SupercomW1LDevice dev) {
        device = dev;
    }

    @Override
    public KnownDevice getKnownDevice() {
        return SUPERCOM_W1L.instance;
    }

    public String getAgent() {
        return null;
    }

}
