/*
 * Callback that is handed a BatteryStatus when the status changes.
 */
package com.prividex.tasks.api;

public interface BatteryStatusListener {
    void batteryStatusCange(BatteryStatus status);
}
