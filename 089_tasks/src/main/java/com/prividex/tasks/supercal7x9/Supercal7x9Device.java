/*
 * Represents a 7x9 radio device, tying a radio address to its known-device kind and model
 * identification. The constants are regular expressions for recognizing devices by QR code,
 * article number or cross-manufacturer id.
 */
package com.prividex.tasks.supercal7x9;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.PrividexRadioDevice;

public class Supercal7x9Device extends PrividexRadioDevice{
	
	/**
	 * Group 1 captures the article: 07, then 3, 4 or 8, then 9, five letters or digits and an R;
	 * group 2 captures an eight-digit serial and group 3 a trailing number. The OMS variant has W
	 * in place of R.
	 */
	public static final String QR_CODE_PATTERN_RADIO_STX_ARTICLE_SN = "^http://qr\\.tefm\\.ch/\\?rub=(07[348]9[A-Z0-9]{5}+R[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)$";
	public static final String QR_CODE_PATTERN_RADIO_OMS_ARTICLE_SN = "^http://qr\\.tefm\\.ch/\\?rub=(07[348]9[A-Z0-9]{5}+W[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)$";
	public static final String ARTICLE_RADIO_STX_PATTERN = "^(07[348]9[A-Z0-9]{5}+R[A-Z0-9]*)$";
	public static final String ARTICLE_RADIO_OMS_PATTERN = "^(07[348]9[A-Z0-9]{5}+W[A-Z0-9]*)$";
	public static final String HERSTELLERUEBERGREIFENDE_ID_PATTERN_SON_WMBUS = "^[6](SON)18([0-9]{8})$";
	/**
	 * Matches a 6, the captured letters SON, then 17 and a captured eight-digit serial; the WMBUS
	 * form has 18 instead of 17.
	 */
	public static final String HERSTELLERUEBERGREIFENDE_ID_PATTERN_SON = "^[6](SON)17([0-9]{8})$";

	
	public Supercal7x9Device(final long radioAddress) {
		setRadioAddress(radioAddress);
		setDeviceType(null);
		setVersion(null);
	}
	
	@Override
	public KnownDevice getKnownDevice() {
		return KnownPrividexDevice.SUPERCAL_7x9.instance;
	}

	@Override
	public ModelIdentification getModel() {
		return PrividexModelIdentification.PRIVIDEX_7x9;
	}
}
