/*
 * Base for 539 device tasks: setDevice fills the inherited device field, and the known device
 * matches the one Supercom539Device reports.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Supercom539Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Supercom539Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCAL_539.instance;
	}
	
	public String getAgent() {
		// not yet defined...
		return null;
	}
}
