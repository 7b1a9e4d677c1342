/*
 * Registers a single dimensionless per-pulse unit, with symbol u/p and multiplier one. A
 * class-local map, filled when the class initializes, resolves the symbol back to that unit.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class DimensionlessPerPulseUnit extends SimpleBaseUnit<DimensionlessPulseFactor>
		implements DimensionlessPulseFactor, VolumeConstants {

	/**
	 * The map is declared above the unit constant and the static block, so it already exists when
	 * toUnitMap runs; moved below them, the first put would throw NullPointerException.
	 */
	static Map<String, SimpleBaseUnit<DimensionlessPulseFactor>> fromUnitMap = new HashMap<>();

	public static DimensionlessPerPulseUnit UNIT_PER_PULSE = new DimensionlessPerPulseUnit(BigDecimal.ONE, "u/p");


	static {
		toUnitMap(UNIT_PER_PULSE);
	}

	private DimensionlessPerPulseUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	protected static void toUnitMap(SimpleBaseUnit<DimensionlessPulseFactor> baseUnit) {
		fromUnitMap.put(baseUnit.getUnit(), baseUnit);
	}

	public static PhysicalQuantity<DimensionlessPulseFactor> fromUnitString(String unit) {
		// The lookup is exact and case-sensitive, so any string other than u/p yields null.
		return fromUnitMap.get(unit);
	}
}
