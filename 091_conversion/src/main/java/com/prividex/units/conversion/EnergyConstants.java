package com.prividex.units.conversion;

public interface EnergyConstants {

	// BASE UNIT KJ
	String JOULES_MULTIPLIER 		= "0.001";  //  1J
	String KILO_JOULES_MULTIPLIER 	= "1";  	// 	1kJ
	String MEGA_JOULES_MULTIPLIER 	= "1000";	// 	1MJ
	String GIGA_JOULES_MULTIPLIER 	= "1000000";// 	1GJ

	/**
	 * Multipliers give one unit in kJ: 1 Wh = 3600 J = 3.6 kJ, so 1 kWh = 3600 kJ.
	 */
	String WATT_HOURS_MULTIPLIER 		= "3.6";  		//  1Wh
	String KILO_WATT_HOURS_MULTIPLIER 	= "3600";  		// 	1kWh
	String MEGA_WATT_HOURS_MULTIPLIER 	= "3600000";	//	1MWh

	/**
	 * Calorie of 4.1868 J, which is 0.0041868 kJ.
	 */
	String CALORIES_MULTIPLIER 		= "0.0041868";		//	1cal
	String KILO_CALORIES_MULTIPLIER 	= "4.1868";			//	1kcal
	String MEGA_CALORIES_MULTIPLIER 	= "4186.8";			//	1Mcal
	String GIGA_CALORIES_MULTIPLIER 	= "4186800";		//	1Gcal

	String BTU_MULTIPLIER 			= "1.05505585262";  	// 1Btu
	String KILO_BTU_MULTIPLIER 		= "1055.05585262";  	//	1kBtu
	String MEGA_BTU_MULTIPLIER 		= "1055055.85262";  	//	1Mbtu

}
