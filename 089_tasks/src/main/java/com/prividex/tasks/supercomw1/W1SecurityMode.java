package com.prividex.tasks.supercomw1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.wMBus.api.WMbusSecurityMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration that defines Security mode of SuperCom W1
 * 
 *
 */
public enum W1SecurityMode implements IntegerValueEnum, ITranslateableEnum {
	@TranslationKey("None")
	NONE(0, WMbusSecurityMode.MODE_0),
	@TranslationKey("Mode 5")
	MODE_5(1, WMbusSecurityMode.MODE_5),
	@TranslationKey("Mode 7")
	MODE_7(2, WMbusSecurityMode.MODE_7);

	private int cfgValue;
	private WMbusSecurityMode securityMode;

	private W1SecurityMode(final int val, final WMbusSecurityMode mode) {
		cfgValue = val;
		securityMode = mode;
	}

	@Override
	public Integer getIntegerValue() {
		return cfgValue;
	}

	public WMbusSecurityMode getSecurityMode() {
		return securityMode;
	}

	/**
	 * This map used for resolve source id value and returns instance of enum.
	 */
	private static Map<Integer, W1SecurityMode> id2model = new HashMap<Integer, W1SecurityMode>();
	static {
		for (W1SecurityMode model : W1SecurityMode.values()) {
			// Keyed by cfgValue, so fromIntegerValue expects the device value, not the wM-Bus mode
			// number.
			id2model.put(model.getIntegerValue(), model);
		}
	}

	/**
	 * Method returns instance of enum for given security mode value.
	 * 
	 * @param i security mode id received from data
	 * @return security mode enumeration value, or null of no such configured.
	 */
	public static W1SecurityMode fromIntegerValue(Integer i) {
		return id2model.get(i);
	}

}
