package com.prividex.tasks.superlinkc;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.MBusDevice;
import com.prividex.tasks.api.MBusPrimaryAddressSource;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.devices.api.IBatteryCalculator;
import com.prividex.tasks.devices.api.IBatteryStatus;
import com.prividex.tasks.impl.AbstractReadDevice;
import com.prividex.tasks.mbss.impl.tasks.IMbssReadTask;
import com.prividex.tasks.mbus.OpticalProbeConnection;
import com.prividex.tasks.mbus.RawFrameProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This class is a ReadTask for a 'IBatteryStatus - device'
 *
 */
public class SuperlinkCReadBatteryStatus extends AbstractReadDevice implements
        IBatteryStatus, IMbssReadTask, MBusPrimaryAddressSource, RawFrameProvider {

    static final Logger LOG = LoggerFactory.getLogger(
            SuperlinkCReadBatteryStatus.class);
    // Application Reset CONSTANTS
    public static final int APP_RESET_ALL = 0x00;
    public static final int APP_RESET_CONFIGURATION = 0x80;
    /**
     * Used as the default primary address reported by getPrimaryAddress(); it is never changed
     * after construction.
     */
    private int primaryAddress;
    /**
     * Built lazily by getCalculator() and dropped in undoWork(), so it always reflects the
     * capacity of the last completed read.
     */
    private IBatteryCalculator myCalculator = null;

    public SuperlinkCReadBatteryStatus(int primary) {
        super();
        // Only the optical probe is offered as a connection for this task.
        supportedConnList =
                new ArrayList<Class<? extends DeviceConnection>>(1);
        supportedConnList.add(OpticalProbeConnection.class);
        appReset = APP_RESET_ALL;
        // Any frame count goes through the override below, so this always ends up as 1.
        setFramesToRead(1);
        primaryAddress = primary;
    }

    /**
     * Performs undowork for this task. Undowork sets the terminal to the state
     * in which it was before this task was performed.
     */
    @Override
    public void undoWork() {
        super.undoWork();
        // Cleared so the next battery query builds a new calculator from the records of the next
        // read.
        myCalculator = null;
    }

    /**
     * Sets numer of frames to read to 1 so if some other value is set at
     * onstructor it is overridden here
     *
     * @param frames
     */
    @Override
    public void setFramesToRead(int frames) {
        // The argument is ignored on purpose: the battery values come from a single frame.
        super.setFramesToRead(1);
    }

    /**
     * Always reads a single frame, whatever value is passed.
     */
    @Override
    public void setReadAllFrames(boolean v) {
        super.setReadAllFrames(false);
    }

    public final List<Class<? extends DeviceConnection>> getConnectionTypes() {
        return supportedConnList;
    }

    @Override
    public final List<TaskWarning> getWarnings(
            Map<String, DeviceOption<?>> options) {
        return new ArrayList<TaskWarning>();
    }

    public final boolean isValidDeviceIdentification(String deviceIdentification) {
        return true;
    }

    @Override
    public final KnownDevice getKnownDevice() {
        // State that we dont know which device this task read
        return KnownDevice.UNKNOWN.instance;
    }

    public final String getAgent() {
        // No agent is known for this task
        return null;
    }

    @Override
    public double getTotalCapacitymAh() {
        // Before the task is DONE there are no records to read, so capacity is reported as zero.
        if (getStatus() == TaskStatus.DONE) {
            // Get the power supply which decides the battery capacity
            IMbusRecord rec = getMbusRecords().getFirst(new MbusKey(
                    "DeviceSpecificValue2-0-0-0-0"));
            // rec is used without a null check, so a DONE read missing this record fails here;
            // fromIntegerValue is used the same way on its result.
            SuperlinkCPowerSupply batt = SuperlinkCPowerSupply.fromIntegerValue(rec.
                    getValueAsInteger());

            // If device is a battery
            if (batt.isBattery()) {
                // Only battery supplies have a capacity; any other supply yields zero below.
                return batt.getCapacitymAh();
            }
        }
        // otherwise report zero
        return 0;
    }

    /**
     * Return an IBatteryCalculator if one can be initialized, or null otherwise
     *
     * @return
     */
    private IBatteryCalculator getCalculator() {
        // myCalculator is reset in undoWork(), so it is created again from the
        // current capacity when needed.
        if (myCalculator == null && getTotalCapacitymAh() > 0) {
            // Only created for a positive capacity, so every caller that sees a non-null
            // calculator can rely on capacity > 0.
            myCalculator = new SuperlinkCBatteryCalculator(getTotalCapacitymAh());
        }
        return myCalculator;
    }

    @Override
    public double getRemainingCapacitymAh() {
        if (getCalculator() != null) {
            // Remaining capacity is total minus used; for example 2000 mAh total with 500 mAh used
            // gives 1500 mAh.
            return getTotalCapacitymAh() - getCalculator().getUsedCapacitymAh(
                    getMbusRecords());
        } else {
            // Otherwise report zero
            return 0;
        }
    }

    @Override
    public double getAverageConsumptionmA() {
        if (getCalculator() != null) {
            return getCalculator().getAverageConsumptionmA(
                    getMbusRecords());
        } else {
            // Otherwise report zero
            return 0;
        }
    }

    @Override
    public double getAverageConsumptionmA(Map<String, IMbusRecord> oldRecords) {
        if (getCalculator() != null) {
            // The old records are passed as the earlier sample and the current records as the
            // later one.
            return getCalculator().getAverageConsumptionmA(
                    oldRecords.values(), getMbusRecords());
        } else {
            // Otherwise report zero
            return 0;
        }
    }

    @Override
    public long getBatteryInUseSeconds() {
        // The capacity check repeats the one in getCalculator(), where a calculator only exists
        // for a positive capacity.
        if (getCalculator() != null && getTotalCapacitymAh() > 0) {
            return getCalculator().getBatteryInUseSeconds(getMbusRecords());
        } else {
            // Otherwise report zero
            return 0;
        }
    }

    @Override
    public Integer getPrimaryAddress() {
        return primaryAddress;
    }

    /**
     * Sets the device read by this task.
     *
     * @param dev
     */
    public void setDevice(MBusDevice dev) {
        // Accepts any MBusDevice, unlike the typed setters of the other Superlink C tasks.
        this.device = dev;
    }
}
