/*
 * Unit sizes in litres, held as decimal strings and read by Volumes, VolumePerPulseUnit and
 * PulsePerVolumeUnit. The litre is 1, so each value is the number of litres in one unit.
 */
package com.prividex.units.conversion;

public interface VolumeConstants {

	public static final String MILLILITRES_MULTIPLIER = "0.001";
	public static final String LITRES_MULTIPLIER = "1";
	public static final String HECTOLITRES_MULTIPLIER = "100";
	
	public static final String CUBIC_METER_MULTIPLIER = "1000";
	
	public static final String IMPERIAL_GALLON_MULTIPLIER = "4.54609";
	public static final String US_GALLON_MULTIPLIER = "3.785411784"; //US gallon to Litre
	public static final String US_KILO_GALLON_MULTIPLIER = "3785.411784"; //US kilo gallon to Litre
	
	public static final String CUBIC_FOOT_MULTIPLIER = "28.316847";
	public static final String CUBIC_INCH_MULTIPLIER = "0.016387064";
	
}
