/*
 * Record warning rule that also holds the device it applies to; getDevice returns null until
 * setDevice has been called.
 */
package com.prividex.tasks.api.rules;

import com.prividex.tasks.api.MBusDevice;

public abstract class AbstractMbusDeviceRule<T> extends MbusRecordWarningRule implements DeviceRule {
    MBusDevice device=null;
	@Override
	public void setDevice(MBusDevice dev) {
		this.device=dev;
	}

	@Override
	public MBusDevice getDevice() {
		return device;
	}

}
