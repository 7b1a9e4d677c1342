/*
 * Maps the meter's wireless M-Bus mode configuration values to standard modes: 0x1 is T1 and 0x0
 * is C1, and each constant carries its WMbusCommunicationMode counterpart. A static map, filled
 * once the constants exist, lets fromIntegerValue turn a configuration value back into a constant,
 * returning null for any other value.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.wMBus.WMbusCommunicationMode;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5wMbusCommunicationMode implements IntegerValueEnum, ITranslateableEnum {
	@TranslationKey("T1") T1(0x1, WMbusCommunicationMode.WMBUS_MODE_T1),
	@TranslationKey("C1") C1(0x0, WMbusCommunicationMode.WMBUS_MODE_C1);

	private int cfgValue;
	private WMbusCommunicationMode stdMode;

	private static Map<Integer, Supercal5wMbusCommunicationMode> id2model = new HashMap<Integer, Supercal5wMbusCommunicationMode>();
	static {
		for (Supercal5wMbusCommunicationMode model : Supercal5wMbusCommunicationMode.values()) {
			id2model.put(model.getIntegerValue(), model);
		}
	}

	private Supercal5wMbusCommunicationMode(int val, WMbusCommunicationMode mode) {
		this.cfgValue = val;
		this.stdMode = mode;
	}

	@Override
	public Integer getIntegerValue() {
		return cfgValue;
	}

	/**
	 * Package-private, so only code in this package converts to the standard mode.
	 */
	WMbusCommunicationMode getStandardMode() {
		return stdMode;
	}

	public static Supercal5wMbusCommunicationMode fromIntegerValue(Integer i) {
		return id2model.get(i);
	}

}
