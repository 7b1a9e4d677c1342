/*
 * Represents the counting direction as a numeric code, from -1 for UNCHANGED to 2 for counting
 * down, with a static map built at class load for reverse lookup.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum CountMode implements MbusEnum {
	UNCHANGED("unchanged", -1), 
	DOESNT_COUNT("doesntcount", 0), 
	COUNTS_UP("countsup", 1), 
	COUNTS_DOWN("countsdown", 2); 

	private String id;
	private long value;
	private static Map<Long, CountMode> mapValues = new HashMap<Long, CountMode>();
	
	static {
		for(CountMode mode : CountMode.values())
			mapValues.put(mode.value, mode);
	}
	
	private CountMode(final String strId, final long value) {
		this.id = strId;
		this.value = value;
	}
	
	/**
	 * Looks up the boxed code, so any value outside -1..2 gives null.
	 */
	public static CountMode fromValue(final long value) {
		return (mapValues.get(value));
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
