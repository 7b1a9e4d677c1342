package com.prividex.units.conversion;

/**
 * With grams as the base, 1 kg = 1000 and 1 t = 1000000.
 */
public interface MassConstants {

	// BASE UNIT GRAMS
	String GRAMS_MULTIPLIER 		= "1"; 			// 1g
	String KILOGRAMS_MULTIPLIER 	= "1000";		// 1kg
	String TONS_MULTIPLIER 			= "1000000";	// 1t

	String POUNDS_MULTIPLIER 		= "453.592";	// 1lb
	String STONE_MULTIPLIER	 		= "6350.29";	// 1st
}
