/*
 * Codes the measurement principle as -1 unchanged, 1 for one sensor with start sensor and 2 for
 * two sensors, with reverse lookup through a static map.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum MeasurementPrinciple implements MbusEnum {
	UNCHANGED ("unchanged", -1), 
	/**
	 * The constants are listed out of code order, so callers must use getValue(), not ordinal().
	 */
	TWO_SENSORS ("twosensors", 2), 
	ONE_SENSOR_WITH_START_SENSOR ("onesensorstart", 1); 
	
	private String id;
	private long value;
	private static Map<Long, MeasurementPrinciple> mapValues = new HashMap<Long, MeasurementPrinciple>();

	static {
		for (MeasurementPrinciple mode : MeasurementPrinciple.values())
			mapValues.put(mode.value, mode);
	}

	private MeasurementPrinciple(final String idStr, final long v) {
		this.id = idStr;
		this.value = v;
	}

	public static MeasurementPrinciple fromValue(final long value) {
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
