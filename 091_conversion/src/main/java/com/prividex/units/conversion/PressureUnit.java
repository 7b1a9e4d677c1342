/*
 * Defines pascal and bar on a pascal base, with bar equal to 100000 Pa, and a static map that
 * resolves either symbol.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PressureUnit extends SimpleBaseUnit<Pressure> implements Pressure, PressureConstants {

	static Map<String, SimpleBaseUnit<Pressure>> fromUnitMap = new HashMap<>();

	public static PressureUnit PASCAL = new PressureUnit(new BigDecimal(PASCAL_MULTIPLIER), "Pa");
	public static PressureUnit BAR = new PressureUnit(new BigDecimal(BAR_MULTIPLIER), "bar");

	static {
		// Must follow the two constant declarations, because static initialization runs from top
		// to bottom.
		toUnitMap(PASCAL);
		toUnitMap(BAR);
	}

	private PressureUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	protected static void toUnitMap(SimpleBaseUnit<Pressure> baseUnit) {
		fromUnitMap.put(baseUnit.getUnit(), baseUnit);
	}

	public static PhysicalQuantity<Pressure> fromUnitString(String unit) {
		// Symbols such as kPa or mbar are not registered and yield null.
		return fromUnitMap.get(unit);
	}
}
