/*
 * Selects the LCD resolution as a numeric code, -1 unchanged, 0 tenth and 1 hundredth, and finds
 * the constant for a code through a static lookup map.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum LcdResolution implements MbusEnum {
	UNCHANGED ("unchanged", -1),
	TENTH ("tenth", 0),
	HUNDRETH ("hundredth", 1);

	private String id;
	private long value;
	private static Map<Long, LcdResolution> mapValues = new HashMap<Long, LcdResolution>();

	static {
		for (LcdResolution mode : LcdResolution.values())
			mapValues.put(mode.value, mode);
	}

	private LcdResolution(final String idStr, final long v) {
		this.id = idStr;
		this.value = v;
	}

	/**
	 * Unknown codes, such as 2, give null rather than an exception.
	 */
	public static LcdResolution fromValue(final long value) {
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
