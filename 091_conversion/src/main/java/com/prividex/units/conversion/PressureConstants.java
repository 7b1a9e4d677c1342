package com.prividex.units.conversion;

public interface PressureConstants {

	// BASE UNIT pascal
	String PASCAL_MULTIPLIER 	= "1"; 			// 1Pa
	/**
	 * 1 bar is 100000 Pa, so 2.5 bar converts to 250000 Pa.
	 */
	String BAR_MULTIPLIER 		= "100000";		// 1bar
}
