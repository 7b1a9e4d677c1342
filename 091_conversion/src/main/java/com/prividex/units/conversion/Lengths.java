/*
 * Defines eight length units with metre-based multipliers from LengthConstants and a static map
 * from symbol to unit. The constants are built first, the static block then registers each one,
 * and fromUnitString serves lookups afterwards. Because the class is final and its constructor
 * private, these eight are the only instances.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public final class Lengths extends SimpleBaseUnit<Length> implements Length, LengthConstants {

	static Map<String, SimpleBaseUnit<Length>> fromUnitMap = new HashMap<>();

	public static Lengths CENTIMETERS 		= new Lengths(new BigDecimal(CENTIMETERS_MULTIPLIER), "cm");
	public static Lengths METERS 			= new Lengths(new BigDecimal(METERS_MULTIPLIER), "m");
	public static Lengths KILOMETERS 		= new Lengths(new BigDecimal(KILOMETERS_MULTIPLIER), "km");
	public static Lengths MILES 			= new Lengths(new BigDecimal(MILES_MULTIPLIER), "mi");
	public static Lengths INCHES 			= new Lengths(new BigDecimal(INCHES_MULTIPLIER), "in");
	public static Lengths FEET 				= new Lengths(new BigDecimal(FEET_MULTIPLIER), "ft");
	public static Lengths YARDS 			= new Lengths(new BigDecimal(YARDS_MULTIPLIER), "yd");
	/**
	 * Registered as nm with a multiplier of 1852 metres, so here nm means nautical miles, not
	 * nanometres.
	 */
	public static Lengths NAUTICAL_MILES 	= new Lengths(new BigDecimal(N_MILES_MULTIPLIER), "nm");

	static {
		toUnitMap(CENTIMETERS);
		toUnitMap(METERS);
		toUnitMap(KILOMETERS);
		toUnitMap(MILES);
		toUnitMap(INCHES);
		toUnitMap(FEET);
		toUnitMap(YARDS);
		toUnitMap(NAUTICAL_MILES);
	}

	private Lengths(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	protected static void toUnitMap(SimpleBaseUnit<Length> baseUnit) {
		fromUnitMap.put(baseUnit.getUnit(), baseUnit);
	}

	public static PhysicalQuantity<Length> fromUnitString(String unit) {
		// Returns null for unregistered symbols such as mm or NM.
		return fromUnitMap.get(unit);
	}
}
