/*
 * Describes a W1L device that reports a LoRa connection and builds its model from the W1L device
 * instance and the Prividex maker id.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.device.identification.mbus.api.KnownManufacturer;
import com.prividex.device.identification.mbus.devices.SupercomW1L;
import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.ConnectionType;

public class SupercomW1LDevice extends PrividexRadioDevice {

    @Override
    public ConnectionType getRadio() {
        return ConnectionType.LORA;
    }

    @Override
    public ModelIdentification getModel() {
        // A new identification object is made on each call, unlike the shared W2L constant.
        return new PrividexModelIdentification(SupercomW1L.instance, KnownManufacturer.Prividex.getMfgId());
    }
}
