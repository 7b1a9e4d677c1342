package com.prividex.units.conversion;

/**
 * 1 l/h is 0.001 m3/h, since 1000 l make 1 m3.
 */
public interface FlowConstants {

	// BASE UNIT m3/h
	String M3_HOUR_MULTIPLIER 			= "1"; 			// 1 m3/h
	String LITRES_HOUR_MULTIPLIER 		= "0.001";		// 1l/h
	String US_GALLONS_MINUTE_MULTIPLIER	= "0.22711787417669770610947081535317";	// 1 gal/min
}
