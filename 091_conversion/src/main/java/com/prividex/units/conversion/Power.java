/*
 * Marker type for power units, separate from other quantity families.
 */
package com.prividex.units.conversion;

public interface Power extends PhysicalQuantity<Power> {
}
