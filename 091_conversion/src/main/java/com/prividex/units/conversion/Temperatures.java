/*
 * Defines kelvin, Fahrenheit and Celsius as offset-and-scale units over a kelvin base and indexes
 * them by label for fromUnitString.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class Temperatures extends SimpleBaseUnit<Temperature> implements Temperature, TemperatureConstants {

	/**
	 * The map is declared before the constants so it already exists when the static block fills
	 * it, because Java runs static initializers in textual order.
	 */
	static Map<String, SimpleBaseUnit<Temperature>> fromUnitMap = new HashMap<String, SimpleBaseUnit<Temperature>>();

	public static Temperatures KELVINS = new Temperatures(new BigDecimal(KELVIN_MULTIPLIER), new BigDecimal(KELVIN_OFFSET), "°K");
	/**
	 * 32 °F becomes (32+459.67)×0.5555555555555, about 273.15 K, which CELSIUSES then turns into
	 * roughly 0.
	 */
	public static Temperatures FAHRENHEITS = new Temperatures(new BigDecimal(FAHRENHEIT_MULTIPLIER), new BigDecimal(FAHRENHEIT_OFFSET), "°F");
	public static Temperatures CELSIUSES = new Temperatures(new BigDecimal(CELSIUS_MULTIPLIER), new BigDecimal(CELSIUS_OFFSET), "°C");

	static {
		toUnitMap(KELVINS);
		toUnitMap(FAHRENHEITS);
		toUnitMap(CELSIUSES);
	}

	protected static void toUnitMap( final SimpleBaseUnit<Temperature> u ) {
		fromUnitMap.put(u.getUnit(), u);
	}

	public static PhysicalQuantity<Temperature> fromUnitString( final String unit) {
		return fromUnitMap.get(unit);
	}

	private Temperatures(BigDecimal multiplier, BigDecimal offset, String unit) {
		super(multiplier, offset, unit);
	}
}
