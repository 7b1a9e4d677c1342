/*
 * Implements BatteryStatus with a fixed status value only; the percentage is never known, so
 * getPercentage always returns -1.
 */
package com.prividex.tasks.api;

public class SimpleBatteryStatus implements BatteryStatus {

    BatteryStatusEnum myStatus;

    public SimpleBatteryStatus(BatteryStatusEnum status) {
        this.myStatus = status;
    }

    @Override
    public BatteryStatusEnum getStatus() {
        return myStatus;
    }

    @Override
    public int getPercentage() {
        return -1;
    }
}
