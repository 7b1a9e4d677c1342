/*
 * Two boxed Integer bounds for the LoRa transmission interval, the upper one written as 9 * 60,
 * that is 540.
 */
package com.prividex.tasks.supercomw1;

/**
 * Lower and upper bounds of the LoRa transmission interval setting, as the W2-L shows them
 * ("(30-540)").
 */
public interface W1LoRaConstants {
	Integer TRANSMISSION_INTERVAL_MIN = 30;
	Integer TRANSMISSION_INTERVAL_MAX = 9 * 60;
}
