package com.prividex.tasks.api;

import java.util.Date;

/**
 * This interface represents the result of a communication task with an MBus
 * device.
 *
 */
public interface MBusDeviceTask extends DeviceTask, MBusBaseTask {

    public MBusDevice getDevice();

    @Override
    public Date getDateOfLastUpdate();

    /**
     * Time of the last status change, kept separately from getDateOfLastUpdate.
     */
    public Date getDateOfLastStatusChange();
}
