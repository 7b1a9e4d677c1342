/*
 * Ties each battery option to a numeric code from 0 to 2 and finds the constant for a code through
 * a lookup table built when the enum loads.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum Battery implements MbusEnum {
	CONDITION_FIXED("conditionfixed", 0), 
	FDK_CR14250SE("fdkcr14250se", 1), 
	FDK_CR238L ("fdkcr238l", 2); 
	
	private String id;
	private long value;	
	private static Map<Long, Battery> mapValues = new HashMap<Long, Battery>();
	
	static {
		for(Battery mode : Battery.values())
			mapValues.put(mode.value, mode);
	}
	
	private Battery(final String strId, final long value) {
		this.id = strId;
		this.value = value;
	}
	
	/**
	 * Any code other than 0, 1 or 2 yields null.
	 */
	public static Battery fromValue(final long value) {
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
