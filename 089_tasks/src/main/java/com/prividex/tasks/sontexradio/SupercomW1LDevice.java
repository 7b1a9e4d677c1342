package com.prividex.tasks.sontexradio;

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
        return PrividexModelIdentification.PRIVIDEX_W2L;
    }
}
