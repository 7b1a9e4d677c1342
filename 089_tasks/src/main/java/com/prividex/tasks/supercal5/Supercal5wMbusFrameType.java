/*
 * Lists two frame types, OMS with value 0x0 and walk-by with 0x1. Each value is exposed as an
 * Integer configuration value and, through MbusEnum, as a long. fromIntegerValue looks a value up
 * in the static map and returns null when nothing matches.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5wMbusFrameType implements IntegerValueEnum, MbusEnum, ITranslateableEnum<Supercal5wMbusFrameType> {

	@TranslationKey("OMS") OMS(0x0),
	@TranslationKey("Walk-by") WALK_BY(0x1)
	;

	private int positionId;
	
	// utility lookup cache
	private static Map<Integer, Supercal5wMbusFrameType> id2position = new HashMap<Integer, Supercal5wMbusFrameType>();
	static {
		for (Supercal5wMbusFrameType model : Supercal5wMbusFrameType.values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}

	private Supercal5wMbusFrameType(int val) {
		this.positionId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return positionId;
	}

	public static Supercal5wMbusFrameType fromIntegerValue(Integer i) {
		return id2position.get(i);
	}

	/**
	 * Returns the constant name, such as WALK_BY, rather than its translation key.
	 */
	public String getId() {
		return name();
	}
	
	@Override
	public long getValue() {
		return this.getIntegerValue();
	}
	
}
