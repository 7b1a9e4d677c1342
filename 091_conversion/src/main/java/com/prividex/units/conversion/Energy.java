/*
 * Marker type that groups energy units under their own PhysicalQuantity family.
 */
package com.prividex.units.conversion;

public interface Energy extends PhysicalQuantity<Energy> {
}
