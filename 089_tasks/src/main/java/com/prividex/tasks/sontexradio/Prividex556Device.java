/*
 * Binds the 556 model to its radio device. It reports the 556 model identification and
 * KnownPrividexDevice entry, where the base class has no known device.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.KnownDevice;

public class Prividex556Device extends PrividexRadioDevice {

	@Override
	public ModelIdentification getModel() {
		return PrividexModelIdentification.PRIVIDEX_556;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.PRIVIDEX_556.instance;
	}

}
