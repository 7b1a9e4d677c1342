/*
 * Maps SQ1 configuration values to wireless M-Bus communication modes, 1 to T1 and 0 to C1, so the
 * declaration order does not follow the values. fromIntegerValue reads id2model and returns null
 * for any other value, such as 2.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.wMBus.WMbusCommunicationMode;

import java.util.HashMap;
import java.util.Map;

public enum SQ1wMbusCommunicationMode implements IntegerValueEnum, ITranslateableEnum {
	@TranslationKey("T1") T1(1, WMbusCommunicationMode.WMBUS_MODE_T1), 
	@TranslationKey("C1") C1(0, WMbusCommunicationMode.WMBUS_MODE_C1);

	private int cfgValue;
	private WMbusCommunicationMode stdMode;
	
	private static Map<Integer, SQ1wMbusCommunicationMode> id2model = new HashMap<>();
	
	static {
		for (SQ1wMbusCommunicationMode model : SQ1wMbusCommunicationMode.values()) {
			id2model.put(model.getIntegerValue(), model);
		}
	}

	SQ1wMbusCommunicationMode(int val, WMbusCommunicationMode mode) {
		this.cfgValue= val;
		this.stdMode = mode;
	}

	@Override
	public Integer getIntegerValue() {
		return cfgValue;
	}
	
	/**
	 * Package-private, so only code in this package can convert to the standard mode.
	 */
	WMbusCommunicationMode getStandardMode() {
		return stdMode;
	}
	
	public static SQ1wMbusCommunicationMode fromIntegerValue(Integer i) {
		return id2model.get(i);
	}

}
