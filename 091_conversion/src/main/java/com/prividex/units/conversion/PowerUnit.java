/*
 * Defines four power units on a watt base and a static symbol registry filled after the constants
 * are created, so W, kW, MW and Btu/h can be resolved from text.
 */
package com.prividex.units.conversion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PowerUnit extends SimpleBaseUnit<Power> implements Power, PowerConstants {

	static Map<String, SimpleBaseUnit<Power>> fromUnitMap = new HashMap<>();

	public static PowerUnit WATT 			= new PowerUnit(new BigDecimal(WATT_MULTIPLIER), "W");
	public static PowerUnit KILO_WATT 	= new PowerUnit(new BigDecimal(KILO_WATT_MULTIPLIER), "kW");
	public static PowerUnit MEGA_WATT 	= new PowerUnit(new BigDecimal(MEGA_WATT_MULTIPLIER), "MW");
	/**
	 * One Btu/h is about 0.293 W; the full-precision string is parsed exactly into a BigDecimal.
	 */
	public static PowerUnit BTU_HOUR 		= new PowerUnit(new BigDecimal(BTU_HOUR_MULTIPLIER), "Btu/h");


	static {
		toUnitMap(WATT);
		toUnitMap(KILO_WATT);
		toUnitMap(MEGA_WATT);
		toUnitMap(BTU_HOUR);
	}

	private PowerUnit(BigDecimal multiplier, String unit) {
		super(multiplier, unit);
	}

	protected static void toUnitMap(SimpleBaseUnit<Power> baseUnit) {
		fromUnitMap.put(baseUnit.getUnit(), baseUnit);
	}

	public static PhysicalQuantity<Power> fromUnitString(String unit) {
		// Returns null when the symbol is not one of W, kW, MW or Btu/h.
		return fromUnitMap.get(unit);
	}
}
