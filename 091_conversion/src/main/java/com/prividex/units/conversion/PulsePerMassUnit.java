/*
 * Converts pulse rates per kilogram to and from a base value by taking the reciprocal of the value
 * scaled by the unit's multiplier. Class initialization adds the one unit to a static label map,
 * so fromUnitString("p/kg") returns it and any other string returns null.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Map;

public class PulsePerMassUnit 
	extends SimpleBaseUnit<MassPulseFactor> 
	implements MassPulseFactor , MassConstants {

	static Map<String, SimpleBaseUnit<MassPulseFactor>> fromUnitMap = 
			new HashMap<String, SimpleBaseUnit<MassPulseFactor>>();
	
	/**
	 * With multiplier 1000, toBaseUnit(2) returns 1/2000 = 0.0005, and fromBaseUnit(0.0005)
	 * returns 1/0.5 = 2.
	 */
	public static PulsePerMassUnit PULSE_PER_KILOGRAM = 
			new PulsePerMassUnit(new BigDecimal("1000"),"p/kg");
	
	static {
		toUnitMap(PULSE_PER_KILOGRAM);
	}

	private PulsePerMassUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	@Override
	public BigDecimal toBaseUnit(BigDecimal value) {
		// A zero input yields zero rather than an ArithmeticException from divide.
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
	
	protected static void toUnitMap( final SimpleBaseUnit<MassPulseFactor> u ) {
		fromUnitMap.put(u.getUnit(), u);
	}
	
	public static PhysicalQuantity<MassPulseFactor> fromUnitString( final String unit) {
		return fromUnitMap.get(unit);
	}

}
