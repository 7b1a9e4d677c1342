package com.prividex.units.conversion;

public interface DurationConstants {

	// BASE UNIT s
	String SECONDS_MULTIPLIER 		= "1"; 			// 1s
	String MILLISECONDS_MULTIPLIER 	= "0.001";		// 1ms
	String MINUTES_MULTIPLIER	 	= "60";			// 1min
	String HOURS_MULTIPLIER 		= "3600";		// 1h
	String DAY_MULTIPLIER	 		= "86400";		// 1d
	/**
	 * Average month of 30.42 days: 2628288 s / 86400 s = 30.42.
	 */
	String MONTHS_MULTIPLIER 		= "2628288";	// 1month

}
