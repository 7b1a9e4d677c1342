/*
 * Lets BatteryStatusListener instances register for battery status changes and unregister again.
 */
package com.prividex.tasks.api;

public interface BatteryStatusReporter {
    void addBatteryStatusListener(BatteryStatusListener listener);
    void removeBatteryStatusListener(BatteryStatusListener listener);
}
