/*
 * Ties the dimensionless per-pulse family to Dimensionless through PulseFactor while giving it its
 * own PhysicalQuantity type.
 */
package com.prividex.units.conversion;

public interface DimensionlessPulseFactor extends PulseFactor<Dimensionless>, PhysicalQuantity<DimensionlessPulseFactor> {
}
