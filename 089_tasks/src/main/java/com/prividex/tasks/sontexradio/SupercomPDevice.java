/*
 * Describes the SUPERCOM-P device, reporting the PRIVIDEX_SMP model and the SUPERCOM_P known
 * device.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercomp.SUPERCOM_P;

public class SupercomPDevice extends PrividexRadioDevice  {
	
	/**
	 * Overrides the inherited connection type so that this device reports LoRa rather than
	 * whatever PrividexRadioDevice returns.
	 */
	@Override
	public ConnectionType getRadio() {
		return ConnectionType.LORA;
	}

	@Override
	public KnownDevice getKnownDevice() {
		// The SUPERCOM-P (LoRa)
		return SUPERCOM_P.instance;
	}

	@Override
	public ModelIdentification getModel() {
		return PrividexModelIdentification.PRIVIDEX_SMP;
	}

}
