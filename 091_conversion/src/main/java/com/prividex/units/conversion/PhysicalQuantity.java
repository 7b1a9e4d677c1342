package com.prividex.units.conversion;

import java.math.BigDecimal;

/**
 * Abstraction for units that are in use for measure for some physical quantity.
 *
 */
public interface PhysicalQuantity<T> {

	/**
	 * Convert the given value in this unit to the base unit of this physical quantity.
	 * @param unitValue
	 */
	BigDecimal toBaseUnit(BigDecimal unitValue);

	/**
	 * Convert the given value in the base unit to this unit.
	 * @param baseUnitValue
	 */
	BigDecimal fromBaseUnit(BigDecimal baseUnitValue);

	/**
	 * @return the symbol associated with this unit.
	 */
	String getUnit();

}
