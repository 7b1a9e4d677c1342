package com.prividex.units.conversion;

/**
 * Marker type that ties temperature units together so UnitConverter only pairs them with each
 * other.
 */
public interface Temperature extends PhysicalQuantity<Temperature> {
	
}
