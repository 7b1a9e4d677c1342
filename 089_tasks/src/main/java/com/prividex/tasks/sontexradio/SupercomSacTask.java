/*
 * Task base for SAC devices: setDevice stores the device in the inherited field, the known device
 * is fixed and getAgent returns null.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class SupercomSacTask extends AbstractPrividexRadioDeviceTask {

    public void setDevice(SupercomSacDevice dev) {
        device = dev;
    }

    @Override
    public KnownDevice getKnownDevice() {
        return KnownPrividexDevice.SUPERCOM_SAC.instance;
    }

    public String getAgent() {
        return null;
    }

}
