/*
 * Battery state categories that a BatteryStatus reports, UNKNOWN among them.
 */
package com.prividex.tasks.api;

public enum BatteryStatusEnum {
    FULL, OK, LOW, EMPTY, LOADING, UNKNOWN
}
