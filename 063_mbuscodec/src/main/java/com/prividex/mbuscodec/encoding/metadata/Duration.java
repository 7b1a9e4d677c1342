/*
 * Two-valued setting coded 0 for SHORT and 1 for LONG, with a static table that turns a code back
 * into its constant.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum Duration implements MbusEnum {
	SHORT ("short", 0), 
	LONG("long", 1);
	
	private String id;
	private long value;
	private static Map<Long, Duration> mapValues = new HashMap<Long, Duration>();

	static {
		for (Duration mode : Duration.values())
			mapValues.put(mode.value, mode);
	}

	private Duration(final String idStr, final long v) {
		this.id = idStr;
		this.value = v;
	}

	/**
	 * Any code other than 0 or 1, including -1, returns null.
	 */
	public static Duration fromValue(final long value) {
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
