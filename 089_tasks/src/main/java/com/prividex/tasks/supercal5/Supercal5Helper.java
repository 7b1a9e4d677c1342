/*
 * Gathers Supercal5 unit choices from the three unit enums. It offers the full pulse input unit
 * list, the pulse factor display units that fit one unit's pulse factor type, and a lookup of a
 * unit by its integer code.
 */
package com.prividex.tasks.supercal5;

import java.util.ArrayList;
import java.util.List;

public class Supercal5Helper {

	/**
	 * Filled on the first call to getPulseInputUnits and then reused. The same list object is
	 * returned every time, so a caller that changes it changes what later callers get.
	 */
	private static List<Supercal5UnitEnum> PULSE_INPUT_UNITS = null;

	public static List<Supercal5UnitEnum> getPulseInputUnits() {
		if (PULSE_INPUT_UNITS == null) {
			PULSE_INPUT_UNITS = new ArrayList<>();

			addAllToList(Supercal5DimensionlessUnit.class.getEnumConstants(), PULSE_INPUT_UNITS);
			addAllToList(Supercal5EnergyUnit.class.getEnumConstants(), PULSE_INPUT_UNITS);
			addAllToList(Supercal5VolumeUnit.class.getEnumConstants(), PULSE_INPUT_UNITS);
		}

		return PULSE_INPUT_UNITS;
	}

	/**
	 * @param unit to get pulse factor units
	 * @return pulse factor units for given unit.
	 */
	public static List<Enum> getPulseFactorUnits(Supercal5UnitEnum unit) {

		List<Enum> ret = new ArrayList<Enum>();

		// A type not matched by any case yields an empty list.
		switch (unit.getPulseFactorUnit()) {
			case SC5_PF_TYPE_JOULE_PER_PULSE: {
				for (Supercal5IOEnergyPulseFactorDisplayUnit e : Supercal5IOEnergyPulseFactorDisplayUnit.values()) {
					ret.add(e);
				}

				break;
			}
			case SC5_PF_TYPE_M3_PER_PULSE: {
				for (Supercal5IOVolumePulseFactorDisplayUnit e : Supercal5IOVolumePulseFactorDisplayUnit.values()) {
					ret.add(e);
				}

				break;
			}
			case SC5_PF_TYPE_UNIT_PER_PULSE: {
				for (Supercal5IODimensionlessPulseFactorDisplayUnit e : Supercal5IODimensionlessPulseFactorDisplayUnit.values()) {
					ret.add(e);
				}

				break;
			}

		}

		return ret;
	}

	public static Supercal5UnitEnum unitFromValue(int value) {
		Supercal5UnitEnum ret = null;
		// Lookup order is dimensionless, energy, then volume. A code found in an earlier enum
		// wins, and null comes back if no enum has it.
		ret = Supercal5DimensionlessUnit.fromIntegerValue(value);
		if (ret == null) {
			ret = Supercal5EnergyUnit.fromIntegerValue(value);
		}

		if (ret == null) {
			ret = Supercal5VolumeUnit.fromIntegerValue(value);
		}

		return ret;
	}

	private static <T> void addAllToList(T[] values, List<T> list) {
		for (T x : values) {
			list.add(x);
		}
	}
}
