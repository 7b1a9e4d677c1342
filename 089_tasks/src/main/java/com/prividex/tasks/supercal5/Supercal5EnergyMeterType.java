/*
 * Lists the three energy meter types with codes 0 to 2 and resolves a code to its constant through
 * a map filled once in the static block; fromIntegerValue returns null for any other code.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5EnergyMeterType implements IntegerValueEnum, MbusEnum, ITranslateableEnum
{
	@TranslationKey("Heating") HEATING(0),
	@TranslationKey("Heating/Cooling") HEATING_COOLING(1),
	@TranslationKey("Cooling") COOLING(2),

	;

	private int typeId;
	private Supercal5EnergyMeterType(int val) {
		this.typeId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return typeId;
	}

	private static Map<Integer, Supercal5EnergyMeterType > id2type;

	static {
		id2type = new HashMap< >();
		for (Supercal5EnergyMeterType model: Supercal5EnergyMeterType.values()) {
			id2type.put(model.getIntegerValue(), model);
		}
	}

	public static Supercal5EnergyMeterType fromIntegerValue(Integer i) {
		return id2type.get(i);
	}

	/**
	 * Returns the constant name, for example "HEATING_COOLING", while getValue returns the same
	 * code widened to long for the MbusEnum side.
	 */
	public String getId() {
		return name();
	}

	@Override
	public long getValue() {
		return getIntegerValue();
	}

}
