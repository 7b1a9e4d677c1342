/*
 * Describes the 656 radio device and reports the PRIVIDEX_656 model together with the SUPERCOM_656
 * known device.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.KnownDevice;

public class Supercom656Device extends PrividexRadioDevice {

	@Override
	public ModelIdentification getModel() {
		return PrividexModelIdentification.PRIVIDEX_656;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_656.instance;
	}

}
