/*
 * Defines six duration units whose multipliers come from DurationConstants relative to the second.
 * It also keeps a symbol-to-unit map so callers can resolve strings such as min or ms. The static
 * fields are built first, then the static block registers each one, and fromUnitString only reads
 * that map.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class DurationUnit extends SimpleBaseUnit<Duration> implements Duration, DurationConstants {

	static Map<String, SimpleBaseUnit<Duration>> fromUnitMap = new HashMap<>();

	/**
	 * Multiplier strings go through the BigDecimal string constructor, so 0.001 is held exactly
	 * rather than as a binary double approximation.
	 */
	public static DurationUnit MILLI_SECONDS 	= new DurationUnit(new BigDecimal(MILLISECONDS_MULTIPLIER), "ms");
	public static DurationUnit SECONDS  		= new DurationUnit(new BigDecimal(SECONDS_MULTIPLIER), "s");
	public static DurationUnit HOURS 			= new DurationUnit(new BigDecimal(HOURS_MULTIPLIER), "h");
	public static DurationUnit MINUTES 			= new DurationUnit(new BigDecimal(MINUTES_MULTIPLIER), "min");
	public static DurationUnit DAYS 			= new DurationUnit(new BigDecimal(DAY_MULTIPLIER), "d");
	public static DurationUnit MONTHS 			= new DurationUnit(new BigDecimal(MONTHS_MULTIPLIER), "month");


	static {
		// Registration order does not affect lookup, but a later unit with an already used symbol
		// would replace the earlier entry.
		toUnitMap(MILLI_SECONDS);
		toUnitMap(SECONDS);
		toUnitMap(HOURS);
		toUnitMap(MINUTES);
		toUnitMap(DAYS);
		toUnitMap(MONTHS);
	}

	private DurationUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	protected static void toUnitMap(SimpleBaseUnit<Duration> baseUnit) {
		fromUnitMap.put(baseUnit.getUnit(), baseUnit);
	}

	public static PhysicalQuantity<Duration> fromUnitString(String unit) {
		// Returns null for unknown symbols such as sec or min spelled differently.
		return fromUnitMap.get(unit);
	}
}
