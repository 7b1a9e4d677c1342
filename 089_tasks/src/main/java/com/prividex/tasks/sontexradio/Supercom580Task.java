/*
 * Base for 580 device tasks: setDevice fills the inherited device field, and the known device
 * matches the one Supercom580Device reports.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Supercom580Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Supercom580Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_580.instance;
	}

	public String getAgent() {
		return null;
	}
}
