/*
 * Provides two mass-per-pulse units, kg/p and t/p, which reuse the gram-based MassConstants
 * multipliers. Both are registered for lookup by symbol.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class MassPerPulseUnit
		extends SimpleBaseUnit<MassPulseFactor> implements MassPulseFactor, MassConstants {

	static Map<String, SimpleBaseUnit<MassPulseFactor>> fromUnitMap = new HashMap<>();

	/**
	 * With grams as the base, kg/p uses 1000 and t/p uses 1000000.
	 */
	public static MassPerPulseUnit KILOGRAMS_PER_PULSE 	= new MassPerPulseUnit(new BigDecimal(KILOGRAMS_MULTIPLIER), "kg/p");
	public static MassPerPulseUnit TONS_PER_PULSE 		= new MassPerPulseUnit(new BigDecimal(TONS_MULTIPLIER), "t/p");

	static {
		toUnitMap(KILOGRAMS_PER_PULSE);
		toUnitMap(TONS_PER_PULSE);
	}

	private MassPerPulseUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	protected static void toUnitMap(SimpleBaseUnit<MassPulseFactor> baseUnit) {
		fromUnitMap.put(baseUnit.getUnit(), baseUnit);
	}

	public static PhysicalQuantity<MassPulseFactor> fromUnitString(String unit) {
		// Symbols such as g/p or lb/p are not registered and return null.
		return fromUnitMap.get(unit);
	}
}
