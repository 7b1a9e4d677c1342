/*
 * Marker type that keeps length units apart from other quantity families.
 */
package com.prividex.units.conversion;

public interface Length extends PhysicalQuantity<Length> {
}
