/*
 * Provides one dimensionless unit, with symbol unit and multiplier 1, and a symbol lookup backed
 * by a static map that is populated when the class initializes.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Definition of the units for Dimensionless
 */
public class DimensionlessUnit extends SimpleBaseUnit<Dimensionless> implements Dimensionless {

	static Map<String, SimpleBaseUnit<Dimensionless>> fromUnitMap = new HashMap<>();

	public static DimensionlessUnit UNIT = new DimensionlessUnit(new BigDecimal(1), "unit");


	static {
		// Static initializers execute in source order, so this runs after UNIT is assigned; placed
		// before the field, it would pass null.
		toUnitMap(UNIT);
	}

	private DimensionlessUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	protected static void toUnitMap(SimpleBaseUnit<Dimensionless> baseUnit) {
		fromUnitMap.put(baseUnit.getUnit(), baseUnit);
	}

	public static PhysicalQuantity<Dimensionless> fromUnitString(String unit) {
		// Returns null for unregistered symbols; for example, "Unit" differs in case from "unit"
		// and is not found.
		return fromUnitMap.get(unit);
	}
}
