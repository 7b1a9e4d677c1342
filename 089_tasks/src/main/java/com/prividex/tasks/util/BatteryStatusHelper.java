/*
 * Judges whether a battery status is low or empty, preferring a known percentage over the status
 * enum.
 */
package com.prividex.tasks.util;

import com.prividex.tasks.api.BatteryStatus;
import com.prividex.tasks.api.BatteryStatusEnum;

public final class BatteryStatusHelper {
    private static final int BATTERY_LOW_LEVELE = 20;

    public static boolean isLowOrEmpty(BatteryStatus status) {
        // A percentage of -1 or less means unknown; otherwise 20 counts as low and 21 does not.
        if (status.getPercentage() > -1) {
            return status.getPercentage() <= BATTERY_LOW_LEVELE;
        }
        BatteryStatusEnum statusEnum = status.getStatus();
        return statusEnum.equals(BatteryStatusEnum.EMPTY) || statusEnum.equals(BatteryStatusEnum.LOW);
    }
}
