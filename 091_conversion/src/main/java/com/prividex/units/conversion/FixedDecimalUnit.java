package com.prividex.units.conversion;

/**
 * Defines a specific unit to have a fixed number of decimal places.
 *
 */
public interface FixedDecimalUnit {

	/**
	 * get the units recommended number of decimals.
	 */
	int getNumDecimals();

}
