/*
 * LED identifiers, named ones and twenty numbered ones, used in LED state notifications.
 */
package com.prividex.tasks.api;

public enum Led {
    RX, TX, LINK, CHARGE, POWER_ON, BATTERY_LOW, ERROR, 
    LED_01, LED_02, LED_03, LED_04, LED_05, LED_06, LED_07, LED_08, LED_09, LED_10,
    LED_11, LED_12, LED_13, LED_14, LED_15, LED_16, LED_17, LED_18, LED_19, LED_20
}
