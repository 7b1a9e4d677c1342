/*
 * Marker type that puts pressure units in their own quantity family.
 */
package com.prividex.units.conversion;

public interface Pressure extends PhysicalQuantity<Pressure> {
}
