/*
 * Base for 531 device tasks: setDevice fills the inherited device field, and the known device
 * matches the one Supercom531Device reports.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Supercom531Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Supercom531Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCAL_531.instance;
	}
	
	public String getAgent() {
		// not yet defined...
		return null;
	}
}
