package com.prividex.tasks.wMBus;

/**
 * {@link WMBusDeviceTask} for the ZRI micro device.
 */
public class ZriMicroDeviceTask extends WMBusDeviceTask {

}
