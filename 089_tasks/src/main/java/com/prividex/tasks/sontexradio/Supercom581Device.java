/*
 * Describes the 581 radio device, reports its model and known device, and holds the patterns for
 * its labels, articles and identifiers.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.KnownDevice;

public class Supercom581Device extends PrividexRadioDevice {
	
	// C-Format
	
	static final String QR_PATTERN 							= "^http://qr\\.labels\\.example/\\?rub=(0581[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)$";
	/**
	 * Groups: article starting 0581, exactly eight serial digits, the 28 value and qty; the device
	 * label form has no qty.
	 */
	static final String BOX_QR_PATTERN 						= "^http://qr\\.labels\\.example/\\?rub=(0581[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)&qty=([0-9]*)$";	
	
	static final String ARTICLE_PATTERN              = "^(0581[A-Z0-9]*)$";
	
	/**
	 * Requires the fixed 12 after SON; group 1 captures SON and group 2 the eight digits.
	 */
	public static final String HERSTELLERUEBERGREIFENDE_ID_PATTERN = "^[8|9|E](SON)12([0-9]{8})$";

	@Override
	public ModelIdentification getModel() {
		return PrividexModelIdentification.PRIVIDEX_581;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCOM_581.instance;
	}

}
