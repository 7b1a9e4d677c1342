/*
 * Describes the 541 radio device, reports its model and known device, and holds its label,
 * identifier and article patterns.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.KnownDevice;

public class Supercom541Device extends PrividexRadioDevice {
	
	/**
	 * Group 1 is the article and group 2 the eight-digit serial.
	 */
	static final String QR_PATTERN_RADIO_STX_ARTICLE_SN  = "^(541[A-Z0-9]*) ([0-9]{8}+)$";	
	
	/**
	 * Group 1 captures SON and group 2 the eight digits after 10.
	 */
	public static final String HERSTELLERUEBERGREIFENDE_ID_PATTERN = "^E(SON)10([0-9]{8})";
	
	
	static final String ARTICLE_PATTERN                  = "^(0541[A-Z0-9]*)$";

	@Override
	public ModelIdentification getModel() {
		return PrividexModelIdentification.PRIVIDEX_541;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_541.instance;
	}

}
