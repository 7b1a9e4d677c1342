/*
 * Models a SuperlinkC meter reached directly over M-Bus, reporting the MBUS connection type and
 * the PRIVIDEX_SLC model, with patterns for its code links.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.mbus.DirectMBusDevice;

public class SuperlinkCDevice extends DirectMBusDevice {
    public static final String FULL_PATTERN = "^http://codes.metering.example/\\?rub=(SLC[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-F]{4})$";
    /**
     * Matches links that lack MF; REPLACEMENT_PATTERN inserts an MF parameter between the two
     * captured parts.
     */
    public static final String REWRITE_PATTERN = "^(http://codes.metering.example/\\?rub=SLC[-A-Z0-9]*&NS=[0-9]*&28=[0-9]*)(&AC=[0-F]{4})$";
    public static final String REPLACEMENT_PATTERN = "$1&MF=SON$2";


    @Override
    public ConnectionType getRadio() {
        return ConnectionType.MBUS;
    }

    @Override
    public ModelIdentification getModel() {
        return PrividexSlCModelIdentification.PRIVIDEX_SLC;
    }    
}
