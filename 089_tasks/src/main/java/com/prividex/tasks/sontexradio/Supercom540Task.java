/*
 * Base for 540 device tasks: setDevice fills the inherited device field, and the known device is
 * SUPERCOM_540.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Supercom540Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Supercom540Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_540.instance;
	}
}
