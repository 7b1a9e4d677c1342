/*
 * Represents energy meter rates as pulses per energy unit and converts by taking the reciprocal of
 * the value times the multiplier, so the base value is the energy carried by one pulse. Each
 * multiplier is one over the unit's size in kilojoules, which makes one kilojoule per pulse equal
 * to 1 on the base scale. Class initialization registers the five constants by label in a static
 * map, and fromUnitString reads that map.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Energy conversions
 * 
 * 1 kWh = 3.6 MJ
 * 1 MJ = 0.277778 kWh
 * 
 * 1 J = 2.7777778 × 10−7 kWh
 * 
 *
 */
public class PulsePerEnergyUnit 
	extends SimpleBaseUnit<EnergyPulseFactor> 
	implements EnergyPulseFactor , EnergyConstants {

	static Map<String, SimpleBaseUnit<EnergyPulseFactor>> fromUnitMap = 
			new HashMap<String, SimpleBaseUnit<EnergyPulseFactor>>();
	
	/**
	 * 1/3600 rounded to 16 digits is 0.0002777777777777778. toBaseUnit(2) gives
	 * 1/(2×0.0002777777777777778), about 1800, and fromBaseUnit(1800) returns 2.
	 */
	public static PulsePerEnergyUnit PULSE_PER_KWH = 
			new PulsePerEnergyUnit(BigDecimal.ONE.divide(new BigDecimal("3600"), MathContext.DECIMAL64),"p/kWh");

	/**
	 * One over 0.001 is a multiplier of 1000, so 1 p/J maps to a base of 0.001.
	 */
	public static PulsePerEnergyUnit PULSE_PER_J = 
			new PulsePerEnergyUnit(BigDecimal.ONE.divide(new BigDecimal("0.001"), MathContext.DECIMAL64),"p/J");

	public static PulsePerEnergyUnit PULSE_PER_MJ = 
			new PulsePerEnergyUnit(BigDecimal.ONE.divide(new BigDecimal("1000"), MathContext.DECIMAL64),"p/MJ");

	public static PulsePerEnergyUnit PULSE_PER_KBTU = 
			new PulsePerEnergyUnit(BigDecimal.ONE.divide(new BigDecimal("1055.05585262"), MathContext.DECIMAL64),"p/kBtu");

	public static PulsePerEnergyUnit PULSE_PER_MCAL = 
			new PulsePerEnergyUnit(BigDecimal.ONE.divide(new BigDecimal("4186.8"), MathContext.DECIMAL64),"p/Mcal");

	
	static {
		toUnitMap(PULSE_PER_KWH);
		toUnitMap(PULSE_PER_J);
		toUnitMap(PULSE_PER_MJ);
		toUnitMap(PULSE_PER_KBTU);
		toUnitMap(PULSE_PER_MCAL);
	}

	private PulsePerEnergyUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	@Override
	public BigDecimal toBaseUnit(BigDecimal value) {
		if( value.add(getQuantityOffset()).multiply(getQuantityMultiplier()).compareTo(BigDecimal.ZERO) == 0 )
			return BigDecimal.ZERO;
		else
			return BigDecimal.ONE.divide(value.add(getQuantityOffset()).multiply(getQuantityMultiplier()), MathContext.DECIMAL64);
	}

	@Override
	public BigDecimal fromBaseUnit(BigDecimal value) {
		// Reverses toBaseUnit as 1/(value×multiplier − offset), rounding the product to DECIMAL64.
		// A zero denominator returns zero instead of a division error.
		if( value.multiply(getQuantityMultiplier(), MathContext.DECIMAL64).subtract(getQuantityOffset()).compareTo(BigDecimal.ZERO) == 0)
			return BigDecimal.ZERO;
		else
			return BigDecimal.ONE.divide(value.multiply(getQuantityMultiplier(), MathContext.DECIMAL64).subtract(getQuantityOffset()), MathContext.DECIMAL64);
	}
	
	protected static void toUnitMap( final SimpleBaseUnit<EnergyPulseFactor> u ) {
		fromUnitMap.put(u.getUnit(), u);
	}
	
	public static PhysicalQuantity<EnergyPulseFactor> fromUnitString( final String unit) {
		return fromUnitMap.get(unit);
	}

}
