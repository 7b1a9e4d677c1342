/*
 * Defines three flow-rate units on an m3/h base and registers their symbols, so a unit can be
 * resolved from a string at runtime.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class FlowUnit extends SimpleBaseUnit<Flow> implements Flow, FlowConstants {

	static Map<String, SimpleBaseUnit<Flow>> fromUnitMap = new HashMap<>();

	public static FlowUnit LITRES_HOUR 			= new FlowUnit(new BigDecimal(LITRES_HOUR_MULTIPLIER), "l/h");
	public static FlowUnit M3_HOUR 				= new FlowUnit(new BigDecimal(M3_HOUR_MULTIPLIER), "m3/h");
	/**
	 * The long gal/min multiplier is parsed into an exact BigDecimal, keeping every digit of the
	 * string.
	 */
	public static FlowUnit US_GALLONS_MINUTE 	= new FlowUnit(new BigDecimal(US_GALLONS_MINUTE_MULTIPLIER), "gal/min");


	static {
		toUnitMap(LITRES_HOUR);
		toUnitMap(M3_HOUR);
		toUnitMap(US_GALLONS_MINUTE);
	}

	private FlowUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	protected static void toUnitMap(SimpleBaseUnit<Flow> baseUnit) {
		fromUnitMap.put(baseUnit.getUnit(), baseUnit);
	}

	public static PhysicalQuantity<Flow> fromUnitString(String unit) {
		// Lookup is exact, so spellings such as m³/h or L/h return null.
		return fromUnitMap.get(unit);
	}
}
