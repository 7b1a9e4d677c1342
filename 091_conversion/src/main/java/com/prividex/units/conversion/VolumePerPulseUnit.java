/*
 * Volume-per-pulse units that inherit the linear conversion, so the base value is the amount times
 * its litre multiplier. They share VolumePulseFactor with PulsePerVolumeUnit, which lets
 * UnitConverter switch between per-pulse and per-volume forms. Class initialization registers the
 * units by label.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class VolumePerPulseUnit 
	extends SimpleBaseUnit<VolumePulseFactor> 
	implements VolumePulseFactor, VolumeConstants {

	static Map<String, SimpleBaseUnit<VolumePulseFactor>> fromUnitMap = 
			new HashMap<String, SimpleBaseUnit<VolumePulseFactor>>();
	
	public static VolumePerPulseUnit M3_PER_PULSE = 
			new VolumePerPulseUnit(new BigDecimal(CUBIC_METER_MULTIPLIER),"m3/p");
	
	public static VolumePerPulseUnit LITRE_PULSE = 
			new VolumePerPulseUnit(new BigDecimal(LITRES_MULTIPLIER),"l/p");
	
	/**
	 * 0.5 ml/p becomes 0.5×0.001 = 0.0005 in base, and PULSE_PER_LITRE then returns 1/0.0005 =
	 * 2000 p/L.
	 */
	public static VolumePerPulseUnit MILLILITRE_PULSE = 
			new VolumePerPulseUnit(new BigDecimal(MILLILITRES_MULTIPLIER),"ml/p");
	
	public static VolumePerPulseUnit GALLON_PULSE = 
			new VolumePerPulseUnit(new BigDecimal(US_GALLON_MULTIPLIER),"gal/p");
	
	static {
		toUnitMap(M3_PER_PULSE);
		toUnitMap(LITRE_PULSE);
		toUnitMap(MILLILITRE_PULSE);
		toUnitMap(GALLON_PULSE);
	}

	private VolumePerPulseUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	protected static void toUnitMap( final SimpleBaseUnit<VolumePulseFactor> u ) {
		fromUnitMap.put(u.getUnit(), u);
	}
	
	public static PhysicalQuantity<VolumePulseFactor> fromUnitString( final String unit) {
		return fromUnitMap.get(unit);
	}

}
