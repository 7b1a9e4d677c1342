/*
 * Lists long display times whose codes match the second count in each id, 2 to 7, plus -1 for
 * UNCHANGED, and maps codes back to constants through a static table.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum LongDisplayTime implements MbusEnum {
	UNCHANGED ("unchanged", -1), 
	TWO_SECONDS ("2second", 2), 
	THREE_SECONDS ("3second", 3), 
	FOUR_SECONDS ("4second", 4), 
	FIVE_SECONDS ("5second", 5), 
	SIX_SECONDS ("6second", 6),
	SEVEN_SECONDS ("7second", 7);
	
	private String id;
	private long value;
	private static Map<Long, LongDisplayTime> mapValues = new HashMap<Long, LongDisplayTime>();
	
	static {
		for (LongDisplayTime mode : LongDisplayTime.values())
			mapValues.put(mode.value, mode);
	}
		
	private LongDisplayTime(final String strId, final long value) {
		this.id = strId;
		this.value = value;	
	}
	
	/**
	 * Codes 0, 1 and anything above 7 have no constant, so fromValue(1) returns null.
	 */
	public static LongDisplayTime fromValue(final long value) {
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
