/*
 * Task base for 556 devices. setDevice accepts only a Prividex556Device, the known device is the
 * 556 entry, and getAgent returns null.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Prividex556Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Prividex556Device dev) {
		this.device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.PRIVIDEX_556.instance;
	}

	public String getAgent() {
		return null;
	}

}
