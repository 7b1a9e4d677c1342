/*
 * Codes the device mode as -1 for UNCHANGED, 1 for delivery and 2 for operating, and turns codes
 * back into constants through a static map filled at class load.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum Mode implements MbusEnum {
	UNCHANGED ("unchanged", -1), 
	DELIVERY ("deliverymode", 1), 
	OPERATING ("operatingmode", 2);
	
	private String id;
	private long value;

	private static Map<Long, Mode> mapValues = new HashMap<Long, Mode>();
	
	static {
		for(Mode mode : Mode.values())
			mapValues.put(mode.value, mode);
	}
	
	private Mode(final String strId, final long value) {
		this.id = strId;	
		this.value = value;
	}
	
	/**
	 * Code 0 has no constant and returns null.
	 */
	public static Mode fromValue(final long value) {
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
