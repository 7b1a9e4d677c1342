/*
 * Task base for 566 devices. It stores a Prividex566Device, reports the 566 known device and
 * returns null from getAgent.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;

public abstract class Prividex566Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Prividex566Device dev) {
		this.device = dev;
	}

	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.PRIVIDEX_566.instance;
	}

	public String getAgent() {
		return null;
	}

}
