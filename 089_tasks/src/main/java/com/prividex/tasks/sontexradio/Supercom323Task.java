/*
 * Base for 323 device tasks: setDevice fills the inherited device field, and the known device
 * matches the one Supercom323Device reports.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Supercom323Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Supercom323Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_323.instance;
	}
	
	public String getAgent() {
		// not yet defined...
		return null;
	}
}
