/*
 * Lists menu entries with hexadecimal codes and resolves a code back to its constant through a
 * static map; LcdItem pairs one of these entries with a time.
 */
package com.prividex.mbuscodec.encoding.metadata;

import java.util.HashMap;
import java.util.Map;

public enum Menu566 implements MbusEnum {
	/**
	 * DISABLE uses 0xFF and DISPLAY_OFF uses 0x00, so these are two separate codes despite the
	 * similar names.
	 */
	DISABLE ("disabled", 0xFF),
	ERRORS ("errors", 0x01),
	CURRENT_DATE ("actualdate", 0x0B),
	TIME("time", 0x0C),
	VALUES("totalizervalues", 0x04), 
	SET_DAY ("setday", 0x0E),	
	SET_DAY_VALUE ("setdayvalues", 0x05),
	HALF_MONTHLY ("halfmonthly", 0x06),
	FRAUD_DURATION ("fraudduration", 0x10),
	FRAUD_COUNTER ("fraudcounter", 0x11),	
	COST ("cost", 0X1A),
	CHECKCODE("checkcode", 0x0D),
	AMBIENT_TEMPERATURE ("ambianttemperature", 0x08),
	TEMPERATURES_01 ("temperatures01", 0x09),
	MAX_HEATSINK_TEMPERATURE_OF_MONTH ("maxheatsinktemperatureofmonth", 0x07),
	MAX_HEATSINK_TEMPERATURE_OF_ACT_PERIOD ("maxheatsinktemperatureofactperiod", 0x12),
	MAX_HEATSINK_TEMPERATURE_PREV_PERIOD ("maxheatsinktemperatureprevperiod", 0x13),
	FRAUD_DATE ("frauddate", 0x0F),
	IDENTIFICATION_NUMBER ("identification", 0x0A),
	BATTERY_USAGE("batteryusage",0x16),
	COMMISSIONING("commissioning", 0x17),
	SOFTWARE_VERSION("softwareversion", 0x15),
	SEGMENT_TEST("segmenttest", 0x14),
	MEASUREMENT_PRNCIPLE("measurementprinciple", 0x18),
	DISPLAY_OFF("displayoff", 0x00);
		
	private String id;
	private long value;
	private static Map<Long, Menu566> mapValues = new HashMap<Long, Menu566>();

	static {
		// Every code in this list is distinct. Adding a constant with a code already in use would
		// make put replace the earlier entry, and fromValue would then never return it.
		for (Menu566 mode : Menu566.values())
			mapValues.put(mode.value, mode);
	}
	
	private Menu566(final String strId, final long v) {
		this.id = strId;
		this.value = v;		
	}
	
	/**
	 * Gaps such as 0x02, 0x03 and 0x19 have no constant and return null.
	 */
	public static Menu566 fromValue(final long value) {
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
