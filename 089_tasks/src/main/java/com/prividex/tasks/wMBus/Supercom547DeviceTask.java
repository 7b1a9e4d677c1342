package com.prividex.tasks.wMBus;

/**
 * A WMBusDeviceTask subtype that adds no fields or behavior.
 */
public class Supercom547DeviceTask extends WMBusDeviceTask{
}
