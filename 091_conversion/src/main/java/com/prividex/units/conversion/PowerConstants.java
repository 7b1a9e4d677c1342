package com.prividex.units.conversion;

public interface PowerConstants {

	// BASE UNIT Watt
	String WATT_MULTIPLIER 				= "1"; 			// 1W
	String KILO_WATT_MULTIPLIER 		= "1000";		// 1kW
	String MEGA_WATT_MULTIPLIER	 		= "1000000";	// 1MW
	/**
	 * 1055.05585262 J per Btu divided by 3600 s gives 0.29307107 W.
	 */
	String BTU_HOUR_MULTIPLIER			= "0.29307107018321123717551146564613";  // 1btu/h
}
