/*
 * Describes the 281 radio device, its model and known device, and the patterns for its labels.
 * Each label pattern captures the article, the NS digits and the 28 value, and the box form adds
 * qty.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.KnownDevice;

public class Supercom281Device extends PrividexRadioDevice {

	// C-Format
	
	public static final String PATTERN 						= "^http://qr.labels.example/\\?rub=(0281[A-Z0-9]*)&NS=([0-9]*)&28=([0-9]*)$"; 		
	/**
	 * Unlike the other devices' label patterns, NS here may hold any number of digits, including
	 * none.
	 */
	public static final String BOX_PATTERN 					= "^http://qr.labels.example/\\?rub=(0281[A-Z0-9]*)&NS=([0-9]*)&28=([0-9]*)&qty=([0-9]*)$"; 
	
	public static final String ARTICLE_PATTERN              = "^(0281[A-Z0-9]*)$";

	@Override
	public ModelIdentification getModel() {
		return PrividexModelIdentification.PRIVIDEX_281;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_281.instance;
	}

}
