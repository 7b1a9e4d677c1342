/*
 * Describes the 539 radio device, reports its model and known device, and holds its label and
 * article patterns.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.KnownDevice;

public class Supercom539Device extends PrividexRadioDevice {

	/**
	 * Article and eight-digit serial, separated by a single space: group 1 is the article and
	 * group 2 the serial.
	 */
	public static final String QR_PATTERN = "^(0539[A-Z0-9]*) ([0-9]{8}+)$";
	
	
	public static final String ARTICLE_PATTERN    = "^(0539[A-Z0-9]*)$";
	
	
	@Override
	public ModelIdentification getModel() {
		return PrividexModelIdentification.PRIVIDEX_539;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCAL_539.instance;
	}

}
