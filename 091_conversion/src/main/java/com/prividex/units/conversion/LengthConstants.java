package com.prividex.units.conversion;

public interface LengthConstants {

	// BASE UNIT METER
	String METERS_MULTIPLIER 		= "1"; 		// 1m
	String CENTIMETERS_MULTIPLIER 	= "0.01";	// 1cm
	String KILOMETERS_MULTIPLIER 	= "1000";	// 1km

	/**
	 * The mile is given to two decimals, so 100 mi converts to 160934 m.
	 */
	String MILES_MULTIPLIER 	= "1609.34";	// 1mi
	String INCHES_MULTIPLIER 	= "0.0254";		// 1in
	String FEET_MULTIPLIER	 	= "0.3048";		// 1ft
	String YARDS_MULTIPLIER 	= "0.9144";		// 1yd

	String N_MILES_MULTIPLIER	= "1852"; 	// international nautical mile
}
