/*
 * Holds the lower and upper bounds, 30 and 540, of the LoRa transmission interval.
 */
package com.prividex.tasks.hca;

public interface HCALoRaConstants {

    Integer TRANSMISSION_INTERVAL_MIN = 30;

    Integer TRANSMISSION_INTERVAL_MAX = 9 * 60;
}
