/*
 * Declares battery computations over decoded M-Bus records. Average consumption comes from one
 * readout or from the change between an old and a current readout. Remaining lifetime comes from
 * either of those, used capacity and time in use from the current records.
 */
package com.prividex.tasks.devices.api;

import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.Collection;

/**
 * Works out a battery's consumption and lifetime from the operating-time records a device reports.
 * Consumption is in mA, capacity in mAh, times in seconds.
 */
public interface IBatteryCalculator {

    double getAverageConsumptionmA(Collection<IMbusRecord> currentRecords);

    /**
     * Average consumption between two readouts of the same device.
     */
    double getAverageConsumptionmA(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> currentRecords);

    long getRemainingLifetimeInSeconds(Collection<IMbusRecord> currentRecords);

    /**
     * Takes the consumption and the time span from the caller instead of deriving them from the
     * records.
     */
    long getRemainingLifetimeInSeconds(Collection<IMbusRecord> currentRecords, double consumptionInmAh, long timeInSec);

    long getRemainingLifetimeInSeconds(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> currentRecords);

    double getUsedCapacitymAh(Collection<IMbusRecord> currentRecords);

    long getBatteryInUseSeconds(Collection<IMbusRecord> currentRecords);
}
