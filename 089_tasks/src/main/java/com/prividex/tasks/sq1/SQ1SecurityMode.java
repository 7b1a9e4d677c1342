/*
 * Maps the SQ1 configuration values 0, 1 and 2 to security modes, and pairs each one with a
 * wireless M-Bus security mode. fromIntegerValue looks the value up in id2model and returns null
 * for any other value, for example 3. SQ1RadioType builds its arrays of permitted modes from these
 * constants.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.wMBus.api.WMbusSecurityMode;

import java.util.HashMap;
import java.util.Map;

public enum SQ1SecurityMode implements IntegerValueEnum, ITranslateableEnum {
	@TranslationKey("None") NONE(0, WMbusSecurityMode.MODE_0), 
	@TranslationKey("Mode 5") MODE_5(1, WMbusSecurityMode.MODE_5), 
	@TranslationKey("Mode 7") MODE_7(2, WMbusSecurityMode.MODE_7);

	private int cfgValue;
	private WMbusSecurityMode securityMode;

	private static Map<Integer, SQ1SecurityMode> id2model = new HashMap<>();
	
	static {
		for (SQ1SecurityMode model : SQ1SecurityMode.values()) {
			id2model.put(model.getIntegerValue(), model);
		}
	}

	SQ1SecurityMode(int val, WMbusSecurityMode securityMode) {
		this.cfgValue= val;
		this.securityMode = securityMode;
	}

	@Override
	public Integer getIntegerValue() {
		return cfgValue;
	}
	
	/**
	 * Converts the SQ1 setting to the wireless M-Bus enum; for example, MODE_5 (configuration
	 * value 1) gives WMbusSecurityMode.MODE_5.
	 */
	public WMbusSecurityMode getSecurityMode() {
		return securityMode;
	}
	
	public static SQ1SecurityMode fromIntegerValue(Integer i) {
		return id2model.get(i);
	}

}
