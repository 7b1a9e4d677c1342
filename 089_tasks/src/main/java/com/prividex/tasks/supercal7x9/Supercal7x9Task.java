/*
 * Shared base for the 7x9 read and parametrization tasks: it stores the device that the factories
 * attach and reports the 7x9 known-device kind.
 */
package com.prividex.tasks.supercal7x9;

import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.AbstractPrividexRadioDeviceTask;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

/**
 * 
 * <h2>Agents</h2>
 *
 * agent = "http://www.prividex.com/Son7x9-read"
 * <ul>
 * <li>Read Device</li>
 * </ul>
 *
 * agent = "http://www.prividex.com/Son7x9-param"
 * <ul>
 * <li>Parametrize Device</li>
 * </ul>
 *
 */
public abstract class Supercal7x9Task extends AbstractPrividexRadioDeviceTask {

	public void setDevice(Supercal7x9Device dev) {
		this.device = dev;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCAL_7x9.instance;	}

	/**
	 * Returns null here; Read7x9Task and Parametrize7x9Task override it with their factory's AGENT
	 * constant.
	 */
	public String getAgent() {
		return null;
	}
	
}
