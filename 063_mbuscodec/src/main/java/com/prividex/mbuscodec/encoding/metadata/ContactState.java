/*
 * Encodes a contact state as a numeric code, where -1 means UNCHANGED, 0 closed and 1 opened, and
 * decodes codes through a static lookup map.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum ContactState implements MbusEnum {
	UNCHANGED("unchanged", -1), 
	CLOSED ("contactclosed", 0), 
	OPENED ("contactopened", 1); 
	
	private String id;
	private long value;
	private static Map<Long, ContactState> mapValues = new HashMap<Long, ContactState>();

	static {
		for (ContactState mode : ContactState.values())
			mapValues.put(mode.value, mode);
	}

	private ContactState(final String idStr, final long v) {
		this.id = idStr;
		this.value = v;
	}

	/**
	 * Returns null for a code with no constant, for example 2.
	 */
	public static ContactState fromValue(final long value) {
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
