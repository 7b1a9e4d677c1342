/*
 * Expresses volume rates as pulses per volume unit and converts them through reciprocals. Their
 * base value therefore lines up with the one VolumePerPulseUnit produces, and UnitConverter can
 * move between the two forms. The multipliers are one over the litre sizes in VolumeConstants.
 * Class initialization registers the three units by label in a static map, which fromUnitString
 * reads.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Map;

public class PulsePerVolumeUnit 
	extends SimpleBaseUnit<VolumePulseFactor> 
	implements VolumePulseFactor, VolumeConstants {

	static Map<String, SimpleBaseUnit<VolumePulseFactor>> fromUnitMap = 
			new HashMap<String, SimpleBaseUnit<VolumePulseFactor>>();
	
	/**
	 * Multiplier 0.001: 100 p/m3 gives a base of 1/(100×0.001) = 10, and converting that to
	 * LITRE_PULSE yields 10 l/p.
	 */
	public static PulsePerVolumeUnit PULSE_PER_M3 = 
			new PulsePerVolumeUnit(BigDecimal.ONE.divide(new BigDecimal(CUBIC_METER_MULTIPLIER), MathContext.DECIMAL64),"p/m3");

	public static PulsePerVolumeUnit PULSE_PER_LITRE = 
			new PulsePerVolumeUnit(BigDecimal.ONE.divide(new BigDecimal(LITRES_MULTIPLIER), MathContext.DECIMAL64),"p/L");

	public static PulsePerVolumeUnit PULSE_PER_GALLON = 
			new PulsePerVolumeUnit(BigDecimal.ONE.divide(new BigDecimal(US_GALLON_MULTIPLIER), MathContext.DECIMAL64),"p/gal");

	
	static {
		toUnitMap(PULSE_PER_M3);
		toUnitMap(PULSE_PER_LITRE);
		toUnitMap(PULSE_PER_GALLON);
	}

	private PulsePerVolumeUnit(BigDecimal multiplier, String unit) {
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
		// Multiplies with DECIMAL64 before subtracting the offset, then returns zero when the
		// result is zero so the division cannot fail.
		if( value.multiply(getQuantityMultiplier(), MathContext.DECIMAL64).subtract(getQuantityOffset()).compareTo(BigDecimal.ZERO) == 0)
			return BigDecimal.ZERO;
		else
			return BigDecimal.ONE.divide(value.multiply(getQuantityMultiplier(), MathContext.DECIMAL64).subtract(getQuantityOffset()), MathContext.DECIMAL64);
	}
	
	protected static void toUnitMap( final SimpleBaseUnit<VolumePulseFactor> u ) {
		fromUnitMap.put(u.getUnit(), u);
	}
	
	public static PhysicalQuantity<VolumePulseFactor> fromUnitString( final String unit) {
		return fromUnitMap.get(unit);
	}

}
