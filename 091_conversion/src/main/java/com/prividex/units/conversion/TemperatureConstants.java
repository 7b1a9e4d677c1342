package com.prividex.units.conversion;

/**
 * String values that Temperatures parses into multipliers and offsets over a kelvin base. The
 * Fahrenheit multiplier is 5/9 to thirteen places.
 */
interface TemperatureConstants {

	public static final String FAHRENHEIT_MULTIPLIER = "0.5555555555555";
	public static final String CELSIUS_MULTIPLIER = "1";
	public static final String KELVIN_MULTIPLIER = "1";
	
	public static final String FAHRENHEIT_OFFSET = "459.67";
	public static final String CELSIUS_OFFSET = "273.15";
	public static final String KELVIN_OFFSET = "0";
}
