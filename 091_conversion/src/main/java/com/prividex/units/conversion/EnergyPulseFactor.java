/*
 * Links energy per-pulse units to Energy through PulseFactor while giving them their own quantity
 * type.
 */
package com.prividex.units.conversion;

public interface EnergyPulseFactor extends PulseFactor<Energy>, PhysicalQuantity<EnergyPulseFactor> {
}
