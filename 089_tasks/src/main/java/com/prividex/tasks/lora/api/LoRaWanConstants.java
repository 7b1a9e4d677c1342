/*
 * Holds the accepted rejoin interval range, 5 to 255, and a fixed list of valid LoRa module
 * identifiers.
 */
package com.prividex.tasks.lora.api;

public interface LoRaWanConstants {
    public static final Integer REJOIN_INTERVAL_MIN = 5;
    public static final Integer REJOIN_INTERVAL_MAX = 255;
    
    public static final Integer VALID_LORA_MODULE_IDS[] = new Integer[] {12778,12774,12786,12772,12773};
}
