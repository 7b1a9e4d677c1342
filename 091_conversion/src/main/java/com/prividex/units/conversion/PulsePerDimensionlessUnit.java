/*
 * Models a pulse count per dimensionless unit, whose conversion to and from the shared base scale
 * uses a reciprocal rather than a product. The single unit is built with a zero offset and
 * registered under its label in a static map. Once class initialization has run,
 * fromUnitString("p/u") returns it and any other string returns null.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Map;

public class PulsePerDimensionlessUnit 
	extends SimpleBaseUnit<DimensionlessPulseFactor> 
	implements DimensionlessPulseFactor {

	static Map<String, SimpleBaseUnit<DimensionlessPulseFactor>> fromUnitMap = 
			new HashMap<String, SimpleBaseUnit<DimensionlessPulseFactor>>();
	
	public static PulsePerDimensionlessUnit PULSE_PER_UNIT = 
			new PulsePerDimensionlessUnit(BigDecimal.ONE,"p/u");
	
	static {
		toUnitMap(PULSE_PER_UNIT);
	}

	private PulsePerDimensionlessUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	@Override
	public BigDecimal toBaseUnit(BigDecimal value) {
		// The base value is 1/((value+offset)*multiplier). With multiplier 1, an input of 4 gives
		// 0.25, and a zero denominator returns zero so that divide cannot throw.
		if( value.add(getQuantityOffset()).multiply(getQuantityMultiplier()).compareTo(BigDecimal.ZERO) == 0 )
			return BigDecimal.ZERO;
		else
			return BigDecimal.ONE.divide(value.add(getQuantityOffset()).multiply(getQuantityMultiplier()), MathContext.DECIMAL64);
	}

	@Override
	public BigDecimal fromBaseUnit(BigDecimal value) {
		if( value.multiply(getQuantityMultiplier(), MathContext.DECIMAL64).subtract(getQuantityOffset()).compareTo(BigDecimal.ZERO) == 0)
			return BigDecimal.ZERO;
		else
			return BigDecimal.ONE.divide(value.multiply(getQuantityMultiplier(), MathContext.DECIMAL64).subtract(getQuantityOffset()), MathContext.DECIMAL64);
	}
	
	protected static void toUnitMap( final SimpleBaseUnit<DimensionlessPulseFactor> u ) {
		fromUnitMap.put(u.getUnit(), u);
	}
	
	public static PhysicalQuantity<DimensionlessPulseFactor> fromUnitString( final String unit) {
		return fromUnitMap.get(unit);
	}

}
