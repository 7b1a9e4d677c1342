/*
 * Maps integer codes to SQ1 radio types, each with the security modes it permits. The static block
 * fills id2type once the constants exist, and fromIntegerValue returns null for any code that has
 * no constant, such as 4.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SQ1RadioType implements IntegerValueEnum, ITranslateableEnum {
	@TranslationKey("None") NONE(0, new SQ1SecurityMode[]{SQ1SecurityMode.NONE}),
	@TranslationKey("Prividex") MFD(1, new SQ1SecurityMode[]{SQ1SecurityMode.NONE, SQ1SecurityMode.MODE_5}), 
	@TranslationKey("wM-Bus") WMBUS(2, new SQ1SecurityMode[]{SQ1SecurityMode.NONE, SQ1SecurityMode.MODE_5, SQ1SecurityMode.MODE_7}),
	@TranslationKey("LoRa") LORA(3, new SQ1SecurityMode[]{SQ1SecurityMode.NONE}), 
	@TranslationKey("Not detected") NOT_DETECTED(0x0000FF00, new SQ1SecurityMode[]{SQ1SecurityMode.NONE});

	private final int psId;
	private final SQ1SecurityMode[] secModes;

	/**
	 * Initialized before the static block runs, because it appears first in the source text.
	 */
	private static Map<Integer, SQ1RadioType> id2type = new HashMap<>();
	
	static {
		for (SQ1RadioType model : SQ1RadioType.values()) {
			id2type.put(model.getIntegerValue(), model);
		}
	}

	SQ1RadioType(int x, SQ1SecurityMode[] secModes) {
		this.psId = x;
		this.secModes = secModes;
	}

	@Override
	public Integer getIntegerValue() {
		return this.psId;
	}
	
	public static SQ1RadioType fromIntegerValue(Integer i) {
		return id2type.get(i);
	}

	/**
	 * Returns the constant's own array, so a change made by one caller is seen by every later
	 * caller.
	 */
	public SQ1SecurityMode[] getSecurityModes() {
		return secModes;
	}

}
