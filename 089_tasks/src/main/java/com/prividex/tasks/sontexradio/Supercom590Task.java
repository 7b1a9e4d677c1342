/*
 * Base for 590 device tasks: setDevice fills the inherited device field, and the known device is
 * SUPERCOM_590.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Supercom590Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Supercom590Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_590.instance;
	}
}
