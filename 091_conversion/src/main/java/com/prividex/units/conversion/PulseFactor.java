package com.prividex.units.conversion;

/**
 * Interface which marks all units of some physical quantity to be a pulse-factor of a specific unit of for a physical quantity of type T
 */
public interface PulseFactor<T> {
}
