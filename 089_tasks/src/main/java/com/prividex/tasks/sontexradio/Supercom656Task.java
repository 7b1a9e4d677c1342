/*
 * Base for 656 device tasks: setDevice fills the inherited device field, and the known device is
 * SUPERCOM_656.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Supercom656Task extends AbstractPrividexRadioDeviceTask  {

	public void setDevice(Supercom656Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_656.instance;
	}
}
