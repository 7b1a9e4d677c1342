/*
 * Lists the ways a Supercal5 default frame may be sourced, each with an integer code, and exposes
 * them through IntegerValueEnum and MbusEnum. The code comes back from getIntegerValue and
 * getValue, and the constant name from getId.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5DefaultFrameSource implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
	@TranslationKey("Follow internal M-Bus")
	FOLLOW_INTERNAL (1),
	@TranslationKey("Follow other module")
	FOLLOW_MODULE (2),
	/**
	 * INDIVIDUAL is declared last but has code 0, so ordinal() differs from the code for every
	 * constant; use getIntegerValue.
	 */
	@TranslationKey("Individual")
	INDIVIDUAL (0);
	
	private int value;

    Supercal5DefaultFrameSource(int val) {
		value = val;
	}

	@Override
	public Integer getIntegerValue() {
		return value;
	}
	
	private static Map<Integer, Supercal5DefaultFrameSource> id2type = new HashMap<Integer, Supercal5DefaultFrameSource>();
	static {
	    for (Supercal5DefaultFrameSource model : values()) {
	      id2type.put(model.getIntegerValue(), model);
	    }
	}
	/**
	 * Any unlisted code or null gives null.
	 */
	public static Supercal5DefaultFrameSource fromIntegerValue(Integer i) {
	    return id2type.get(i);
	}

    public String getId() {
        return name();
    }

    @Override
    public long getValue() {
        return getIntegerValue();
    }
}
