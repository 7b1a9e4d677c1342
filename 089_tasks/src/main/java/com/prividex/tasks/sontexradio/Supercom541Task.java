/*
 * Base for 541 device tasks: setDevice fills the inherited device field, and the known device is
 * SUPERCOM_541.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Supercom541Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Supercom541Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_541.instance;
	}
}
