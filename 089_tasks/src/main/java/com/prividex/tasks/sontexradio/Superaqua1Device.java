/*
 * Radio device for the Superaqua1 model, with regular expressions for its codes. Each REWRITE
 * pattern and its REPLACEMENT string insert "&MF=SON" between the NS part and the AC part. Group 1
 * is everything up to the AC part and group 2 is the AC part, so a code without a manufacturer is
 * brought to the matching FULL form.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sq1.SQ1;

/**
 * Superaqua1 radio device; only Prividex and Wehrle manufacturer IDs are accepted.
 */
public class Superaqua1Device extends PrividexRadioDevice {

	public Superaqua1Device() {
	}

	/**
	 * Type and version end up null here; the no-argument constructor leaves the address at 0.
	 */
	public Superaqua1Device(final long radioAddress) {
		setRadioAddress(radioAddress);
		setDeviceType(null);
		setVersion(null);
	}

	public final static String REWRITE_SHORT_PATTERN = "^(http://qr.tefm.ch/cc2[0-3]\\?NS=[0-9]*)(&AC=[A-F0-9]*)$";
	public final static String FULL_SHORT_PATTERN = "^http://qr.tefm.ch/cc2[0-3]\\?NS=([0-9]*)&MF=([A-Z]{3})&AC=([A-F0-9]*)$";
	public final static String PATTERN = "^http://qr.tefm.ch/cc2[0-3]\\?NS=([0-9]*)&AC=([A-F0-9]*)$";
	public final static String REPLACEMENT_SHORT_PATTERN = "$1&MF=SON$2";
	public final static String BOX_QR_PATTERN = "^http://qr.tefm.ch/\\?rub=(SQ1[-A-Z0-9]*)&NS=([0-9]*)&AC=([0-9]*)&28=([0-9]*)&qty=([0-9]*)&ACS_MD5=[-A-Z0-9]*$";
	public final static String REWRITE_PATTERN = "^(http://qr.tefm.ch/\\?rub=SQ1[-A-Z0-9]*&NS=[0-9]*&28=[0-9]*)(&AC=[0-F]{4})$";
	public final static String FULL_PATTERN = "^http://qr.tefm.ch/\\?rub=(SQ1[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-F]{4})$";
	public final static String REPLACEMENT_PATTERN = "$1&MF=SON$2";

	/**
	 * Each pattern starts with 8 or 9, followed by the captured manufacturer, two digits and a
	 * captured eight-digit number.
	 */
	public final static String HERSTELLERUEBERGREIFENDE_ID_PATTERN_SON_RADIO = "^[8-9](SON)21([0-9]{8})";
	public final static String HERSTELLERUEBERGREIFENDE_ID_PATTERN_SON_WMBUS = "^[8-9](SON)22([0-9]{8})";
	public final static String HERSTELLERUEBERGREIFENDE_ID_PATTERN_WEH = "^[8-9](WEH)2[1-2]([0-9]{8})";

	@Override
	public KnownDevice getKnownDevice() {
		return SQ1.instance;
	}

	@Override
	public ModelIdentification getModel() {

		return PrividexModelIdentification.PRIVIDEX_SQ1;
	}

	/**
	 * Narrows the base check, so setManufacturerId throws for the other IDs the base class would
	 * accept.
	 */
	@Override
	protected boolean isValidManufacturer(String manufacturerId) {
		return ((KnownManufacturer.Prividex.getMfgId().equals(manufacturerId)) || (KnownManufacturer.Wehrle
				.getMfgId().equals(manufacturerId)));
	}

}
