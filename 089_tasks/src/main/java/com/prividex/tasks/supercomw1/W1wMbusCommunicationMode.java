package com.prividex.tasks.supercomw1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.wMBus.WMbusCommunicationMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration for SuperCom W1 wM-Bus communication mode values.
 * 
 *
 */
public enum W1wMbusCommunicationMode implements IntegerValueEnum, ITranslateableEnum {
	/**
	 * The declaration order differs from the value order; lookups use the map, so only the values
	 * matter.
	 */
	@TranslationKey("T1")
	T1(0x01, WMbusCommunicationMode.WMBUS_MODE_T1), 
	@TranslationKey("C1")
	C1(0x00, WMbusCommunicationMode.WMBUS_MODE_C1);

	private int cfgValue;
	private WMbusCommunicationMode stdMode;

	private W1wMbusCommunicationMode(final int val, final WMbusCommunicationMode mode) {
		cfgValue = val;
		stdMode = mode;
	}

	@Override
	public Integer getIntegerValue() {
		return cfgValue;
	}

	/**
	 * Package-private, so only code in this package can map to the standard wM-Bus mode.
	 */
	WMbusCommunicationMode getStandardMode() {
		return stdMode;
	}
	
	/**
	 * This map used for resolve communication mode value and returns instance of enum.
	 */
	private static Map<Integer, W1wMbusCommunicationMode> id2model = new HashMap<Integer, W1wMbusCommunicationMode>();
	static {
		for (W1wMbusCommunicationMode model : W1wMbusCommunicationMode.values()) {
			id2model.put(model.getIntegerValue(), model);
		}
	}

	/**
	 * Method returns instance of enum for given communication mode value.
	 * 
	 * @param i communication mode id received from device
	 * @return communication mode, or null of no such configured.
	 */
	public static W1wMbusCommunicationMode fromIntegerValue(Integer i) {
		// Returns null for a value other than 0 or 1.
		return id2model.get(i);
	}
	
}
