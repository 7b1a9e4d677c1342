/*
 * Describes the units a 7x9 compensation counter can use, each with an integer id, a display name
 * and a multiplier. A static map built from values() resolves ids back to constants and returns
 * null for ids outside 0..4. Each unit also selects which pulse-factor unit type applies to it.
 */
package com.prividex.tasks.supercal7x9;

import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;
import com.prividex.tasks.api.PulseFactorProvider;

import java.util.HashMap;
import java.util.Map;

public enum Supercal7x9CompCounterUnit implements IntegerValueEnum, NamedEnum, PulseFactorProvider<Supercal7x9PulseFactorUnitType> {

	UNIT_0_001_M3(0, "0.001 m3",0.001),
	UNIT_0_01_M3(1,  "0.01 m3",0.01),
	UNIT_0_1_M3(2, "0.1 m3",0.1),
	UNIT_1_M3(3, "1 m3", 1.0),
	UNIT_1(4, "1", 1.0);
	
	private String unitName;
	private int unitId;
	private double unitMultiplier;

	private static Map<Integer, Supercal7x9CompCounterUnit> id2model;


	static {
		id2model = new HashMap<Integer, Supercal7x9CompCounterUnit>();
		for (Supercal7x9CompCounterUnit model : Supercal7x9CompCounterUnit.values()) {
			id2model.put(model.getIntegerValue(), model);
		}
	}

	Supercal7x9CompCounterUnit(int val, String model, double multiplier) {
		this.unitId = val;
		this.unitName = model;
		this.unitMultiplier = multiplier;
	}

	public Integer getIntegerValue() {
		return unitId;
	}

	public String getName(){
		return unitName;
	}

	public double getMultiplier(){
		return unitMultiplier;
	}

	public static Supercal7x9CompCounterUnit fromIntegerValue(Integer i) {
		return id2model.get(i);
	}

	@Override
	public Supercal7x9PulseFactorUnitType getPulseFactorUnit() {
		// Only UNIT_1 counts in units per pulse; the four m3 units, including UNIT_1_M3 with the
		// same 1.0 multiplier, all give m3 per pulse.
		if(this.equals(UNIT_1)){
			return Supercal7x9PulseFactorUnitType.SC7X9_PF_TYPE_UNIT_PER_PULSE;
		} else {
			return Supercal7x9PulseFactorUnitType.SC7X9_PF_TYPE_M3_PER_PULSE;
		}
	}
}
