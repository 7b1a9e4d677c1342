/*
 * Converts a value between two units of the same quantity type by passing it through the source
 * unit's base value.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;

public class UnitConverter {

	public static< T extends PhysicalQuantity<?> > BigDecimal convert( BigDecimal value,
			PhysicalQuantity<T> from,
			PhysicalQuantity<T> to) {
		return to.fromBaseUnit(from.toBaseUnit(value));
	}

}
