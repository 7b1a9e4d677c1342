/*
 * Holds the allowed bounds, 15 and 480, for the transmission interval.
 */
package com.prividex.tasks.sq1;

public interface SQ1LoRaConstants {
	Integer TRANSMISSION_INTERVAL_MIN = 15;
	Integer TRANSMISSION_INTERVAL_MAX = 480;
}
