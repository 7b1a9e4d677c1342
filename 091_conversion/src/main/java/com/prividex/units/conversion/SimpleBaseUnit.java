/*
 * Implements linear unit conversion: the value plus an offset, times a multiplier, gives the base
 * value, and fromBaseUnit undoes those steps in reverse order. Subclasses supply the constants and
 * may override both methods.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.math.MathContext;

public class SimpleBaseUnit<T extends PhysicalQuantity<?>> implements PhysicalQuantity<T> {

	protected final BigDecimal multiplier;
	protected final BigDecimal offset;
	protected String unit;
	
	/**
	 * A shared zero used by the two-argument constructor, so conversion reduces to a plain scale.
	 */
	final private static BigDecimal ZERO_OFFSET = new BigDecimal("0");

	public SimpleBaseUnit(BigDecimal multiplier, String unit) {
		this(multiplier , ZERO_OFFSET , unit );
	}
	
	public SimpleBaseUnit(BigDecimal multiplier, BigDecimal offset, String unit) {
		this.multiplier = multiplier;
		this.offset = offset;
		this.unit = unit;
	}

	protected BigDecimal getQuantityMultiplier() {
		return multiplier;
	}

	protected BigDecimal getQuantityOffset() {
		return offset;
	}

	@Override
	public String getUnit() {
		return unit;
	}

	@Override
	public BigDecimal toBaseUnit(BigDecimal value) {
		return (value.add(getQuantityOffset())).multiply(getQuantityMultiplier());
	}

	@Override
	public BigDecimal fromBaseUnit(BigDecimal value) {
		// A zero multiplier makes this division throw.
		return value.
				divide(getQuantityMultiplier(), MathContext.DECIMAL64).
                subtract(getQuantityOffset());
	}
}
