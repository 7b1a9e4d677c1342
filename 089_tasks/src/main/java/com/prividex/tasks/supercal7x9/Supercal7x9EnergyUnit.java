/*
 * Maps the six energy display units of the 7x9 device to integer ids 0..5, names and multipliers,
 * with a static id lookup that returns null for unknown ids.
 */
package com.prividex.tasks.supercal7x9;

import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;

import java.util.HashMap;
import java.util.Map;

/*
├── Energy Unit: 6 Einheiten (Integervalue)
│   ├── 0 : 0.1 kWh
│   ├── 1 : 1 kWh
│   ├── 2 : 0.001 MWh
│   ├── 3 : 0.01 MWh
│   ├── 4 : 0.001 GJ
│   └── 5 : 0.01 GJ

 */
public enum Supercal7x9EnergyUnit implements IntegerValueEnum,NamedEnum {

	UNIT_0_1_kWh(0, "0.1 kWh",0.1),
	UNIT_1_kWh(1, "1 kWh",1.0),
	UNIT_0_001_MWh(2, "0.001 MWh",0.001),
	UNIT_0_01_MWh(3, "0.01 MWh",0.01),
	UNIT_0_001_GJ(4, "0.001 GJ",0.001),
	UNIT_0_01_GJ(5, "0.01 GJ",0.01);

	private String modelName;
	private int modelId;
	private double unitMultiplier;

	private static Map<Integer, Supercal7x9EnergyUnit> id2model;


	static {
		id2model = new HashMap<Integer, Supercal7x9EnergyUnit>();
		for (Supercal7x9EnergyUnit model : Supercal7x9EnergyUnit.values()) {
			id2model.put(model.getIntegerValue(), model);
		}
	}

	Supercal7x9EnergyUnit(int val, String model, double multiplier) {
		this.modelId = val;
		this.modelName = model;
		this.unitMultiplier = multiplier;
	}

	public Integer getIntegerValue() {
		return modelId;
	}

	public String getName(){
		return modelName;
	}

	/**
	 * The multiplier is the step given in the unit name, in that same unit; for example 0.01 for
	 * the 0.01 MWh entry. kWh, MWh and GJ entries are not converted to a common unit.
	 */
	public double getMultiplier(){
		return unitMultiplier;
	}

	public static Supercal7x9EnergyUnit fromIntegerValue(Integer i) {
		return id2model.get(i);
	}

}
