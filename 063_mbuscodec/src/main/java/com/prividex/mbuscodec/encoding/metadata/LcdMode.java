/*
 * Maps LCD modes to numeric codes, with a static map for turning a code back into its mode.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum LcdMode implements MbusEnum {
	/**
	 * Declaration order does not follow the codes: LCD_OFF is 0 but is declared last, so ordinal()
	 * cannot replace getValue().
	 */
	LCD_UNCHANGED ("unchanged", -1), 
	LCD_ON("lcdOn", 1), 
	LCD_ROLLING("lcdRolling", 2),
	LCD_OFF ("lcdOff", 0);  

	private String id;
	private long value;
	private static Map<Long, LcdMode> mapValues = new HashMap<Long, LcdMode>();

	static {
		for (LcdMode mode : LcdMode.values())
			mapValues.put(mode.value, mode);
	}

	private LcdMode(final String idStr, final long v) {
		this.id = idStr;
		this.value = v;
	}

	public static LcdMode fromValue(final long value) {
		return mapValues.get(value);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public long getValue() {
		return value;
	}
}
