/*
 * Marker type for flow-rate units, kept separate from other quantity families.
 */
package com.prividex.units.conversion;

public interface Flow extends PhysicalQuantity<Flow> {
}
