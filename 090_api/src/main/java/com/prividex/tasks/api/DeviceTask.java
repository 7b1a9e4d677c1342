package com.prividex.tasks.api;

/**
 * A DeviceTask has a method to get a device identification. The device identification is an opaque String.
 */
public interface DeviceTask extends BaseDeviceTask {

    /**
     * Opaque identification; compare it only as a whole string.
     */
    public String getDeviceIdentification();

}
