package com.prividex.osgi.lora.api;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.tasks.supercomw1.W1StartProcess;

/**
 * Gives LoRa services access to the platform's buffered M-Bus connection and the platform command
 * codes to write to it.
 */
public interface LoRaPlatformConnectionProvider {

    /**
     * The platform command code for disabling the LoRaWAN radio of the platform.
     */
    public static final int CMD_Disable_LoRaWAN_radio = W1StartProcess.DISABLE_LORAWAN_RADIO.getIntegerValue();
    /**
     * The platform command code for reinitializing (rejoining) the LoRaWAN radio
     * of the platform.
     */
    public static final int CMD_Reinit_LoRaWAN_radio = W1StartProcess.REINIT_LORAWAN_RADIO.getIntegerValue();

    /**
     * Code for switching the LoRaWAN radio back on; no command feature in the service maps to it.
     */
    public static final int CMD_Activate_LoRaWAN_radio = W1StartProcess.ACTIVATE_LORAWAN_RADIO.getIntegerValue();

    BufferedMBusDataConnection getDataConnection();

}
