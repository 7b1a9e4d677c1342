/*
 * Defines five mass units on a gram base. The static block fills a symbol map once all constants
 * exist, and fromUnitString reads from it.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class Masses extends SimpleBaseUnit<Mass> implements Mass, MassConstants {

	static Map<String, SimpleBaseUnit<Mass>> fromUnitMap = new HashMap<>();

	/**
	 * The pound and stone multipliers are the gram values from MassConstants, 453.592 and 6350.29.
	 */
	public static Masses POUNDS 	 = new Masses(new BigDecimal(POUNDS_MULTIPLIER), "lb");
	public static Masses KILOGRAMS = new Masses(new BigDecimal(KILOGRAMS_MULTIPLIER), "kg");
	public static Masses TONS 		 = new Masses(new BigDecimal(TONS_MULTIPLIER), "t");
	public static Masses GRAMS 		 = new Masses(new BigDecimal(GRAMS_MULTIPLIER), "g");
	public static Masses STONE 		 = new Masses(new BigDecimal(STONE_MULTIPLIER), "st");

	static {
		toUnitMap(POUNDS);
		toUnitMap(KILOGRAMS);
		toUnitMap(TONS);
		toUnitMap(GRAMS);
		toUnitMap(STONE);
	}

	private Masses(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	protected static void toUnitMap(SimpleBaseUnit<Mass> baseUnit) {
		fromUnitMap.put(baseUnit.getUnit(), baseUnit);
	}

	public static PhysicalQuantity<Mass> fromUnitString(String unit) {
		// Unknown or differently cased symbols, such as KG, return null.
		return fromUnitMap.get(unit);
	}
}
