/*
 * Reports a battery's state category together with its charge percentage.
 */
package com.prividex.tasks.api;

public interface BatteryStatus {
    BatteryStatusEnum getStatus();
    int getPercentage();
}
