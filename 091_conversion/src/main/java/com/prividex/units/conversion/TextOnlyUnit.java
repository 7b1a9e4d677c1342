/*
 * A label-only dimensionless unit whose conversions return the value unchanged; toString and
 * getUnit both return the label.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;

public class TextOnlyUnit implements Dimensionless , PhysicalQuantity<Dimensionless>{

	private final String unit;

	public TextOnlyUnit(String unit) {
		// A null label is stored as an empty string.
		this.unit = unit != null? unit : "";
	}

	@Override
	public String toString() {
		return unit;
	}

	@Override
	public BigDecimal toBaseUnit(BigDecimal value) {
		return value;
	}

	@Override
	public BigDecimal fromBaseUnit(BigDecimal value) {
		return value; 
	}

	@Override
	public String getUnit() {
		return unit;
	}


}
