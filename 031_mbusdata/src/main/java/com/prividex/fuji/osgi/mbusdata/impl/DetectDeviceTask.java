/*
 * A named progress task that detect registers as the main task while it reads the device id.
 */
package com.prividex.fuji.osgi.mbusdata.impl;

public class DetectDeviceTask extends BaseMbusTask {

    public DetectDeviceTask(String taskName) {
        super(taskName);
    }

    public DetectDeviceTask(String taskName, int estimatedTasksNumber) {
        super(taskName, estimatedTasksNumber);
    }

}
