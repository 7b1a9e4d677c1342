/*
 * Radio device for the 566 model, plus regular expressions for the codes it is read from. The box
 * patterns capture the article number, the NS digits, the 28 field and the quantity, and the 868
 * box form requires exactly eight NS digits. The HERSTELLERUEBERGREIFENDE_ID patterns capture a
 * three-letter manufacturer and an eight-digit number. The article patterns accept only the bare
 * article code.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.KnownDevice;

public class Prividex566Device extends PrividexRadioDevice {

	public Prividex566Device() {
	}

	/**
	 * Type and version end up null here, as they do with the no-argument constructor, which also
	 * leaves radioAddress at 0.
	 */
	public Prividex566Device(final long radioAddress) {
		setRadioAddress(radioAddress);
		setDeviceType(null);
		setVersion(null);
	}

	public final static String BOX_PATTERN = "^http://qr.tefm.ch/\\?rub=(0566[A-Z0-9]*)&NS=([0-9]*)&28=([0-9]*)&qty=([0-9]*)$";

	public final static String BOX_868_PATTERN = "^http://qr\\.tefm\\.ch/\\?rub=(0868[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)&qty=([0-9]*)$";

	public final static String HERSTELLERUEBERGREIFENDE_ID_PATTERN_SON = "^4(SON)11([0-9]{8})";
	public final static String HERSTELLERUEBERGREIFENDE_ID_PATTERN_SON_WMBUS = "^4(SON)16([0-9]{8})";
	public final static String HERSTELLERUEBERGREIFENDE_ID_PATTERN_DFS_WMBUS = "^4(DFS)16([0-9]{8})$";
	public final static String ARTICLE_PATTERN = "^(0566[A-Z0-9]*)$";
	public final static String ARTICLE_868_PATTERN = "^(0868[A-Z0-9]*)$";

	@Override
	public ModelIdentification getModel() {
		return PrividexModelIdentification.PRIVIDEX_566;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.PRIVIDEX_566.instance;
	}

}
