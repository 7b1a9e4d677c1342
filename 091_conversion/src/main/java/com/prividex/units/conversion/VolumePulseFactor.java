package com.prividex.units.conversion;

/**
 * Common type for pulse-per-volume and volume-per-pulse units, so either can be converted into the
 * other.
 */
public interface VolumePulseFactor extends PulseFactor<Volume> , PhysicalQuantity<VolumePulseFactor> {
	
}
