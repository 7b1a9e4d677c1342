/*
 * Codes the LCD period as -1 for UNCHANGED, 0 for on and 1 for off, and resolves codes back
 * through a map built when the enum loads.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum LcdPeriod implements MbusEnum {
	UNCHANGED ("unchanged", -1), 
	LCD_ON ("lcdon", 0), 
	LCD_OFF ("lcdoff", 1); 
	
	private String id;
	private long value;
	private static Map<Long, LcdPeriod> mapValues = new HashMap<Long, LcdPeriod>();

	static {
		for (LcdPeriod mode : LcdPeriod.values())
			mapValues.put(mode.value, mode);
	}

	private LcdPeriod(final String idStr, final long v) {
		this.id = idStr;
		this.value = v;
	}

	/**
	 * Returns null for codes outside -1..1.
	 */
	public static LcdPeriod fromValue(final long value) {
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
