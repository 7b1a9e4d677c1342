/*
 * Marker type that gives frequency its own PhysicalQuantity family, distinct from duration.
 */
package com.prividex.units.conversion;

public interface Frequency extends PhysicalQuantity<Frequency> {
}
