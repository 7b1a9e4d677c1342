/*
 * Declares the figures a battery status gives from its last readout: total and remaining capacity,
 * average consumption, time in use, and a consumption compared with an older set of records.
 */
package com.prividex.tasks.devices.api;

import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.Map;

/**
 * The battery state of a device, from its last readout. Consumption is in mA, capacity in mAh,
 * times in seconds.
 */
public interface IBatteryStatus {

    double getTotalCapacitymAh();

    double getRemainingCapacitymAh();

    double getAverageConsumptionmA();

    /**
     * Average consumption since the readout that gave the old records, keyed by record key.
     */
    double getAverageConsumptionmA(Map<String, IMbusRecord> oldRecords);

    long getBatteryInUseSeconds();
}
