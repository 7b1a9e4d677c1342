/*
 * Describes the 323 radio device and reports its model and known device.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.KnownDevice;

public class Supercom323Device extends PrividexRadioDevice {
	
	/**
	 * Being the only constructor, this means every instance needs a radio address; device type and
	 * version start as null.
	 */
	public Supercom323Device(long radioAddress) {
		this.setRadioAddress(radioAddress);
		this.setDeviceType(null);
		this.setVersion(null);
	}

	@Override
	public ModelIdentification getModel() {
		return PrividexModelIdentification.PRIVIDEX_323;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_323.instance;
	}

}
