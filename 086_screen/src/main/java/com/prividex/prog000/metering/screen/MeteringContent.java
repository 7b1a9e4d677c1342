/*
 * Marks content panes the metering screen hosts, extending NamedContent with integer constants
 * spaced a thousand apart.
 */
package com.prividex.prog000.metering.screen;

import com.prividex.fxcomponents.NamedContent;

public interface MeteringContent extends NamedContent {
    
    int SUPERPROG_MET_PARAM = 1000;
    int SUPERPROG_MET_TARIFF = 2000;
    int SUPERPROG_MET_DEVCURVE = 3000;
    int SUPERPROG_MET_VERIFY = 4000;
    int SUPERPROG_MET_LIQUID = 5000;
    int SUPERPROG_MET_DEVICATIONCURVES_LIST = 6000;
    
}
