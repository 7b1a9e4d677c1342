/*
 * Base for 581 device tasks: setDevice fills the inherited device field, and the known device
 * matches the one Supercom581Device reports.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Supercom581Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Supercom581Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_581.instance;
	}
	
	public String getAgent() {
		// not yet defined...
		return null;
	}
}
