/*
 * Maps each auto-reset setting to a numeric code, with -1 for UNCHANGED, and resolves codes back
 * to constants through a static table filled once at class load.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum AutoReset implements MbusEnum {
	UNCHANGED("unchanged", -1), 
	NEVER("never", 0), 
	AT_SET_DAY("setday", 1); 
	
	private String id;
	private long value;
	private static Map<Long, AutoReset> mapValues = new HashMap<Long, AutoReset>();

	static {
		for (AutoReset mode : AutoReset.values())
			mapValues.put(mode.value, mode);
	}

	private AutoReset(final String idStr, final long v) {
		this.id = idStr;
		this.value = v;
	}

	/**
	 * Returns null for any code other than -1, 0 and 1.
	 */
	public static AutoReset fromValue(final long value) {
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
