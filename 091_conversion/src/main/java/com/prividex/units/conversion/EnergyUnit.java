/*
 * Defines eleven energy units on a kJ base, with a static symbol registry for them. Each constant
 * is parsed from an EnergyConstants string and registered in the static block once all constants
 * exist. fromUnitString later finds each unit by its exact symbol. Plain joule, calorie and Btu
 * have constants in EnergyConstants but no unit in this class.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class EnergyUnit extends SimpleBaseUnit<Energy> implements Energy, EnergyConstants {

	/**
	 * Separate from the map in EnergyPerPulseUnit even though the field name matches; each class's
	 * static toUnitMap and fromUnitString touch only their own map.
	 */
	static Map<String, SimpleBaseUnit<Energy>> fromUnitMap = new HashMap<>();

	/**
	 * Wh uses 3.6 because one watt-hour is 3.6 kJ; on the same base, kWh is 3600 and MWh is
	 * 3600000.
	 */
	public static EnergyUnit WATT_HOUR 		= new EnergyUnit(new BigDecimal(WATT_HOURS_MULTIPLIER), "Wh");
	public static EnergyUnit KILO_WATT_HOUR = new EnergyUnit(new BigDecimal(KILO_WATT_HOURS_MULTIPLIER), "kWh");
	public static EnergyUnit MEGA_WATT_HOUR = new EnergyUnit(new BigDecimal(MEGA_WATT_HOURS_MULTIPLIER), "MWh");
	public static EnergyUnit KILO_JOULE 	= new EnergyUnit(new BigDecimal(KILO_JOULES_MULTIPLIER), "kJ");
	public static EnergyUnit MEGA_JOULE 	= new EnergyUnit(new BigDecimal(MEGA_JOULES_MULTIPLIER), "MJ");
	public static EnergyUnit GIGA_JOULE 	= new EnergyUnit(new BigDecimal(GIGA_JOULES_MULTIPLIER), "GJ");
	/**
	 * The calorie units share the 4.1868 kJ-per-kcal factor, so Mcal is 4186.8 and Gcal is
	 * 4186800.
	 */
	public static EnergyUnit KILO_CALORIES 	= new EnergyUnit(new BigDecimal(KILO_CALORIES_MULTIPLIER),"kcal");
	public static EnergyUnit MEGA_CALORIES 	= new EnergyUnit(new BigDecimal(MEGA_CALORIES_MULTIPLIER),"Mcal");
	public static EnergyUnit GIGA_CALORIES 	= new EnergyUnit(new BigDecimal(GIGA_CALORIES_MULTIPLIER),"Gcal");
	public static EnergyUnit KILO_BTU 		= new EnergyUnit(new BigDecimal(KILO_BTU_MULTIPLIER), "kBtu");
	public static EnergyUnit MEGA_BTU 		= new EnergyUnit(new BigDecimal(MEGA_BTU_MULTIPLIER), "MBtu");

	static {
		toUnitMap(WATT_HOUR);
		toUnitMap(KILO_WATT_HOUR);
		toUnitMap(MEGA_WATT_HOUR);
		toUnitMap(KILO_JOULE);
		toUnitMap(MEGA_JOULE);
		toUnitMap(GIGA_JOULE);
		toUnitMap(KILO_CALORIES);
		toUnitMap(MEGA_CALORIES);
		toUnitMap(GIGA_CALORIES);
		toUnitMap(KILO_BTU);
		toUnitMap(MEGA_BTU);
	}

	private EnergyUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	protected static void toUnitMap(SimpleBaseUnit<Energy> baseUnit) {
		fromUnitMap.put(baseUnit.getUnit(), baseUnit);
	}

	public static PhysicalQuantity<Energy> fromUnitString(String unit) {
		// Returns null for any symbol not registered above, including J, cal and Btu.
		return fromUnitMap.get(unit);
	}
}
