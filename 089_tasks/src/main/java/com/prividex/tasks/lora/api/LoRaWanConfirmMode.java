/*
 * Lists four confirm modes with integer codes 0 to 3 and a translation key each, and maps a code
 * back to its constant through a static map filled once when the enum loads.
 */
package com.prividex.tasks.lora.api;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum LoRaWanConfirmMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
	@TranslationKey("Disabled")
	DISABLED(0),
	
	@TranslationKey("Enabled")
	ENABLED(1),
	
	@TranslationKey("Once a day")
	ONE_TIME_PER_DAY(2),
	
	@TranslationKey("Twice a day")
	TWO_TIMES_PER_DAY(3),
	
	;
	
	private int typeId;
	private static Map<Integer, LoRaWanConfirmMode> id2type = new HashMap<>();

	static {
		for (LoRaWanConfirmMode model : LoRaWanConfirmMode.values()) {
			id2type.put(model.getIntegerValue(), model);
		}
	}

	private LoRaWanConfirmMode(int val) {
		typeId = val;
	}

	public Integer getIntegerValue() {
		return typeId;
	}

	/**
	 * Returns null for an unknown code or a null argument, since a HashMap lookup simply misses.
	 */
	public static LoRaWanConfirmMode fromIntegerValue(Integer i) {
		return id2type.get(i);
	}

	public String getId() {
		return this.name();
	}

	@Override
	public long getValue() {
		return getIntegerValue();
	}
}
