/*
 * Marker type that keeps duration units from mixing with other quantity families.
 */
package com.prividex.units.conversion;

public interface Duration extends PhysicalQuantity<Duration> {
}
