/*
 * Marker type that binds PhysicalQuantity to itself, so dimensionless units form their own family.
 */
package com.prividex.units.conversion;

public interface Dimensionless extends PhysicalQuantity<Dimensionless> {
}
