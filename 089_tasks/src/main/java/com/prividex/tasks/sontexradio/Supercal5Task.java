/*
 * Base for SC5 device tasks: setDevice stores the device in the inherited field, and
 * getKnownDevice returns the same SUPERCAL_5 instance that Supercal5Device reports.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercal5.SUPERCAL_5;

public abstract class Supercal5Task extends AbstractPrividexRadioDeviceTask  {

	public void setDevice(Supercal5Device dev) {
		device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return SUPERCAL_5.instance;
	}
	
	public String getAgent() {
		// not yet defined...
		return null;
	}
}
