/*
 * Maps display menu entries to numeric codes and back through a static lookup map built at class
 * load.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum Menu implements MbusEnum {
	DISABLE ("disabled", 0),
	ERRORS ("errors", 1),
	CURRENT_DATE ("currentdate", 2),
	SET_DAY ("setday", 3),	
	SET_DAY_VALUE ("setdayvalues", 4),
	CHECKCODE("checkcode", 5),
	AMBIENT_TEMPERATURE("ambianttemperature", 6),
	VALUE_LAST_PERIOD("valueslastperiod", 7),
	/**
	 * Codes are sparse, jumping from 7 to 10, 20, 30 and up to 210, so fromValue(34) gives
	 * MAX_HEATSINK_TEMPERATURES while fromValue(8) gives null.
	 */
	TEMPERATURES_01 ("temperatures01", 10),
	VALUES("values", 20),
	TIMES_AND_DATES ("timeanddate", 30),
	MAX_HEATSINK_TEMPERATURES ("maxheatsinktemperature", 34),
	SERVICE ("service",43),
	TEMPERATURES_001("temperatures001", 59),
	MONTHLY ("monthly", 146),
	HALF_MONTHLY ("halfmonthly",210);
	
	private String id;
	private long value;
	private static Map<Long, Menu> mapValues = new HashMap<Long, Menu>();

	static {
		// Codes must stay unique, since HashMap.put would let a later constant hide an earlier one
		// with the same code.
		for (Menu mode : Menu.values())
			mapValues.put(mode.value, mode);
	}
	
	private Menu(final String strId, final long v) {
		this.id = strId;
		this.value = v;		
	}
	
	public static Menu fromValue(final long value) {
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
