/*
 * Links mass per-pulse units to Mass through PulseFactor while giving them their own quantity
 * type.
 */
package com.prividex.units.conversion;

public interface MassPulseFactor extends PulseFactor<Mass>, PhysicalQuantity<MassPulseFactor> {
}
