/*
 * Defines energy-per-pulse units that reuse the kJ-based EnergyConstants multipliers, so each one
 * scales like its plain energy counterpart. The seven constants are created first and then
 * registered under their symbols in the static block. fromUnitString resolves a symbol string back
 * to one of them.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class EnergyPerPulseUnit
		extends SimpleBaseUnit<EnergyPulseFactor> implements EnergyPulseFactor, EnergyConstants {

	static Map<String, SimpleBaseUnit<EnergyPulseFactor>> fromUnitMap = new HashMap<>();

	/**
	 * Wh/p takes 3.6 and kWh/p takes 3600, matching one Wh and one kWh expressed in kJ.
	 */
	public static EnergyPerPulseUnit WH_PER_PULSE 		= new EnergyPerPulseUnit(new BigDecimal(WATT_HOURS_MULTIPLIER), "Wh/p");
	public static EnergyPerPulseUnit KWH_PER_PULSE 		= new EnergyPerPulseUnit(new BigDecimal(KILO_WATT_HOURS_MULTIPLIER), "kWh/p");
	public static EnergyPerPulseUnit J_PER_PULSE 		= new EnergyPerPulseUnit(new BigDecimal(JOULES_MULTIPLIER), "J/p");
	public static EnergyPerPulseUnit KJ_PER_PULSE 		= new EnergyPerPulseUnit(new BigDecimal(KILO_JOULES_MULTIPLIER), "kJ/p");
	public static EnergyPerPulseUnit MJ_PER_PULSE 		= new EnergyPerPulseUnit(new BigDecimal(MEGA_JOULES_MULTIPLIER), "MJ/p");
	public static EnergyPerPulseUnit KBTU_PER_PULSE 	= new EnergyPerPulseUnit(new BigDecimal(KILO_BTU_MULTIPLIER), "kBtu/p");
	public static EnergyPerPulseUnit MCAL_PER_PULSE 	= new EnergyPerPulseUnit(new BigDecimal(MEGA_CALORIES_MULTIPLIER), "Mcal/p");

	static {
		// Only these seven symbols are resolvable. Constants such as BTU_MULTIPLIER or
		// GIGA_JOULES_MULTIPLIER have no per-pulse unit here, so GJ/p returns null.
		toUnitMap(WH_PER_PULSE);
		toUnitMap(KWH_PER_PULSE);
		toUnitMap(J_PER_PULSE);
		toUnitMap(KJ_PER_PULSE);
		toUnitMap(MJ_PER_PULSE);
		toUnitMap(KBTU_PER_PULSE);
		toUnitMap(MCAL_PER_PULSE);
	}

	private EnergyPerPulseUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	protected static void toUnitMap(SimpleBaseUnit<EnergyPulseFactor> baseUnit) {
		fromUnitMap.put(baseUnit.getUnit(), baseUnit);
	}

	public static PhysicalQuantity<EnergyPulseFactor> fromUnitString(String unit) {
		// Keys carry the /p suffix, so passing kWh returns null here even though EnergyUnit
		// registers it.
		return fromUnitMap.get(unit);
	}
}
