/*
 * Base for 582 device tasks: setDevice fills the inherited device field, and the known device
 * matches the one Supercom582Device reports.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Supercom582Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Supercom582Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_582.instance;
	}
	
	public String getAgent() {
		// not yet defined...
		return null;
	}
}
