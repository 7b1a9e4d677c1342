/*
 * Base for 281 device tasks: setDevice fills the inherited device field, and the known device
 * matches the one Supercom281Device reports.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Supercom281Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Supercom281Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_281.instance;
	}
	
	public String getAgent() {
		// not yet defined...
		return null;
	}
}
