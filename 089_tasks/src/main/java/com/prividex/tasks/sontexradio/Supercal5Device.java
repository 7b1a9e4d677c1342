/*
 * Describes the SC5 radio device, its PRIVIDEX_SC5 model and SUPERCAL_5 known device, and holds
 * the regular expressions for its device and box label QR codes, article numbers,
 * cross-manufacturer identifiers and LoRa module labels. Each rewrite pattern splits a checksummed
 * URL that has no MF field into two groups. The matching replacement string then inserts MF=SON
 * between those groups, which gives text of the matching full form.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercal5.SUPERCAL_5;

public class Supercal5Device extends PrividexRadioDevice {
	
	
	// C-Format
	static final String QR_PATTERN 							= "^http://qr\\.labels\\.example/\\?rub=(SC5[A-Z]-[-A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)$";
	/**
	 * Box label form: the same groups as the device label, plus the qty value as group 4.
	 */
	static final String BOX_QR_PATTERN 						= "^http://qr\\.labels\\.example/\\?rub=(SC5[A-Z]-[-A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)&qty=([0-9]*)$";
	


	// C-Format with checksum but without manufacturer, split for inserting the manufacturer field
	static final String QR_REW_PATTERN_V2					= "^(http://qr\\.labels\\.example/\\?rub=SC5[A-Z]-[-A-Z0-9]*&NS=[0-9]{8}+)(&28=[0-9]*&AC=[A-F0-9]*)$";
	/**
	 * Example: ...rub=SC5A-X&NS=12345678&28=5&AC=AB splits after the serial, and
	 * REPLACEMENT_SHORT_PATTERN turns it into ...&NS=12345678&MF=SON&28=5&AC=AB, which
	 * QR_PATTERN_V2 accepts; for box labels, qty stays in group 2.
	 */
	static final String BOX_REW_QR_PATTERN_V2				= "^(http://qr\\.labels\\.example/\\?rub=SC5[A-Z]-[-A-Z0-9]*&NS=[0-9]{8}+)(&28=[0-9]*&qty=[0-9]*&AC=[A-F0-9]*)$";	
	
	// C-Format with Checksum
	static final String QR_PATTERN_V2 						= "^http://qr\\.labels\\.example/\\?rub=(SC5[A-Z]-[-A-Z0-9]*)&NS=([0-9]{8}+)&MF=([A-Z]{3})&28=([0-9]*)&AC=([A-F0-9]*)$";
	/**
	 * Groups: article, eight-digit serial, three-letter manufacturer, 28 value, qty and hex
	 * checksum; the non-box form has the same groups without qty.
	 */
	static final String BOX_QR_PATTERN_V2 					= "^http://qr\\.labels\\.example/\\?rub=(SC5[A-Z]-[-A-Z0-9]*)&NS=([0-9]{8}+)&MF=([A-Z]{3})&28=([0-9]*)&qty=([0-9]*)&AC=([A-F0-9]*)$";

	/**
	 * Requires R right after the article hyphen, so any label these accept is also accepted by the
	 * general V2 patterns.
	 */
	public static final String QR_PATTERN_V2_STX_RADIO      = "^http://qr\\.labels\\.example/\\?rub=(SC5[A-Z]-R[-A-Z0-9]*)&NS=([0-9]{8}+)&MF=([A-Z]{3})&28=([0-9]*)&AC=([A-F0-9]*)$";
	public static final String BOX_QR_PATTERN_V2_STX_RADIO  = "^http://qr\\.labels\\.example/\\?rub=(SC5[A-Z]-R[-A-Z0-9]*)&NS=([0-9]{8}+)&MF=([A-Z]{3})&28=([0-9]*)&qty=([0-9]*)&AC=([A-F0-9]*)$";		
	
	public static final String QR_PATTERN_V2_OMS_RADIO      = "^http://qr\\.labels\\.example/\\?rub=(SC5[A-Z]-W[-A-Z0-9]*)&NS=([0-9]{8}+)&MF=([A-Z]{3})&28=([0-9]*)&AC=([A-F0-9]*)$";
	public static final String BOX_QR_PATTERN_V2_OMS_RADIO  = "^http://qr\\.labels\\.example/\\?rub=(SC5[A-Z]-W[-A-Z0-9]*)&NS=([0-9]{8}+)&MF=([A-Z]{3})&28=([0-9]*)&qty=([0-9]*)&AC=([A-F0-9]*)$";
	
	/**
	 * Rejects R or W directly after the hyphen, which the two radio article patterns below
	 * require.
	 */
	public static final String ARTICLE_PATTERN    = "(SC5[A-Z]-[^WR][-A-Z0-9]{17,24})$";
	public static final String ARTICLE_PATTERN_STX_RADIO     = "(SC5[A-Z]-R[-A-Z0-9]{16,23})$";
	public static final String ARTICLE_PATTERN_OMS_RADIO     = "(SC5[A-Z]-W[-A-Z0-9]{16,23})$";
	
	
	/**
	 * Accepts either 19 or 20 after SON; for example, 6SON2012345678 captures SON and 12345678.
	 * Each of the two patterns below accepts only one of those markers.
	 */
	public static final String HERSTELLERUEBERGREIFENDE_ID_PATTERN = "^[6](SON)(?:19|20)([0-9]{8})$";
	public static final String HERSTELLERUEBERGREIFENDE_ID_PATTERN_SON_WMBUS = "^[6](SON)20([0-9]{8})$";
	public static final String HERSTELLERUEBERGREIFENDE_ID_PATTERN_STX_RADIO = "^[6](SON)19([0-9]{8})$";

	// LoRa-Module
	public static final String LORA_MODULE_REWRITE_SHORT_PATTERN	= "^(http://qr.labels.example/cc25\\?NS=[0-9]*)(&AC=[A-F0-9]*)$";
	public static final String LORA_MODULE_FULL_SHORT_PATTERN = "^http://qr.labels.example/cc25\\?NS=([0-9]*)&MF=([A-Z]{3})&AC=([A-F0-9]*)$";
	/**
	 * Short LoRa label without MF: exactly eight serial digits, then the checksum.
	 */
	public static final String LORA_MODULE_PATTERN					= "^http://qr\\.labels\\.example/cc25\\?NS=([0-9]{8}+)&AC=([A-F0-9]*)$";
	/**
	 * With LORA_MODULE_REWRITE_SHORT_PATTERN, ...cc25?NS=123&AC=AB becomes
	 * ...cc25?NS=123&MF=SON&AC=AB, which LORA_MODULE_FULL_SHORT_PATTERN accepts.
	 */
	public static final String REPLACEMENT_SHORT_PATTERN = "$1&MF=SON$2"; //$N refers to a captured group
	
	
 	/**
 	 * Paired with the box rewrite patterns, whose group 2 starts at &28= and carries qty and AC.
 	 */
 	public static final String REPLACEMENT_BOX_PATTERN = "$1&MF=SON$2"; //$N refers to a captured group

	public static final String LORA_MODULE_BOX_QR_FULL_PATTERN = "^http://qr\\.labels\\.example/\\?rub=(SC5X[-A-Z0-9]*)&NS=([0-9]{8}+)&MF=([A-Z]{3})&28=([0-9]*)&qty=([0-9]*)&AC=([A-F0-9]*)$";
	/**
	 * Rewriting with REPLACEMENT_BOX_PATTERN gives text that LORA_MODULE_BOX_QR_FULL_PATTERN
	 * accepts.
	 */
	public static final String LORA_MODULE_REWRITE_BOX_PATTERN 		= "^(http://qr\\.labels\\.example/\\?rub=SC5X[-A-Z0-9]*&NS=[0-9]{8}+)(&28=[0-9]*&qty=[0-9]*&AC=[A-F0-9]*)$";

	@Override
	public ModelIdentification getModel() {
		return PrividexModelIdentification.PRIVIDEX_SC5;
	}

	@Override
	public KnownDevice getKnownDevice() {
		return SUPERCAL_5.instance;
	}

}
