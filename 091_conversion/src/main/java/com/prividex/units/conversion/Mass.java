/*
 * Marker type that groups mass units under their own PhysicalQuantity family.
 */
package com.prividex.units.conversion;

public interface Mass extends PhysicalQuantity<Mass> {
}
