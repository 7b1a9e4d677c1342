/*
 * Source of device results that DeviceResultListener instances register with and unregister from.
 */
package com.prividex.tasks.api;

/**
 * Implementors can provide results.
 */
public interface DeviceResultProvider {
    public void addDeviceResultListener(DeviceResultListener listener);

    public void removeDeviceResultListener(DeviceResultListener listener);
}
