/*
 * Task base for Superaqua1 devices: it stores a Superaqua1Device, reports the SQ1 known device and
 * returns a null agent.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sq1.SQ1;

public abstract class Superaqua1Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Superaqua1Device dev) {
		this.device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return SQ1.instance;
	}

	public String getAgent() {
		return null;
	}

}
