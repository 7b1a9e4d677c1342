/*
 * Measurement principle coding where two sensors is 0 and one sensor is 1, plus -1 for UNCHANGED;
 * a static map resolves codes back to constants.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum MeasurementPrinciple556 implements MbusEnum {
	UNCHANGED ("unchanged", -1), 
	/**
	 * TWO_SENSORS is 0 here but 2 in MeasurementPrinciple, so codes from the two enums are not
	 * interchangeable.
	 */
	TWO_SENSORS ("twosensors", 0), 
	ONE_SENSOR ("onesensor", 1); 
	
	private String id;
	private long value;
	private static Map<Long, MeasurementPrinciple556> mapValues = new HashMap<Long, MeasurementPrinciple556>();

	static {
		for (MeasurementPrinciple556 mode : MeasurementPrinciple556.values())
			mapValues.put(mode.value, mode);
	}

	private MeasurementPrinciple556(final String idStr, final long v) {
		this.id = idStr;
		this.value = v;
	}

	public static MeasurementPrinciple556 fromValue(final long value) {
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
