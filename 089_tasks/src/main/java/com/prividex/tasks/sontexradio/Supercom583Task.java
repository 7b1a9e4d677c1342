/*
 * Base for 583 device tasks: setDevice fills the inherited device field, and the known device
 * matches the one Supercom583Device reports.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Supercom583Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Supercom583Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_583.instance;
	}
	
	public String getAgent() {
		// not yet defined...
		return null;
	}
}
