/*
 * Names the four time units of storage periods with their byte codes 0 to 3, and looks a unit up
 * again from an Integer through a byte-keyed map.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5DataLogStoragePeriodUnit implements ITranslateableEnum {
	@TranslationKey("minute")
	UNIT_MINUTE ((byte)0),
	@TranslationKey("hour")
    UNIT_HOUR   ((byte)1),
	@TranslationKey("day")
    UNIT_DAY    ((byte)2),
	@TranslationKey("month")
    UNIT_MONTH  ((byte)3);
		
	private byte value;

    Supercal5DataLogStoragePeriodUnit(byte val) {
		value = val;
	}
	
	public byte getValue() {
		return value;
	}
	
	private static Map<Byte, Supercal5DataLogStoragePeriodUnit> id2position = new HashMap<Byte, Supercal5DataLogStoragePeriodUnit>();
	static {
		for (Supercal5DataLogStoragePeriodUnit model : values()) {
			id2position.put(model.getValue(), model);
		}
	}

	/**
	 * byteValue keeps only the low eight bits, so 257 finds UNIT_HOUR just as 1 does. A null
	 * argument throws NullPointerException.
	 */
	public static Supercal5DataLogStoragePeriodUnit fromIntegerValue(Integer i) {
		return id2position.get(new Byte(i.byteValue()));
	}

}
