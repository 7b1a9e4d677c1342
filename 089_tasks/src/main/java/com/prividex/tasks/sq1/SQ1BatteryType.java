/*
 * Lists the three SQ1 battery types, each with an integer type id and a capacity that
 * SQ1BatteryLifetimeCalculation divides by consumption. A static map, filled from values() once
 * the constants exist, resolves type ids back to constants. fromIntegerValue returns null for an
 * unknown id. getValue exposes the same type id as a long for the MbusEnum side.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SQ1BatteryType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
	@TranslationKey("2/3 A")
	A2_3(0x0, 900),
	@TranslationKey("A")
	A(0x1, 1200),
	@TranslationKey("2xA")
	Ax2(0x2, 2400);

	private int typeId;
	private int capacity;

	private SQ1BatteryType(final int typeId, final int capacity) {
		this.typeId = typeId;
		this.capacity = capacity;
	}

	private SQ1BatteryType(final int typeId) {
		this.typeId = typeId;
	}

	@Override
	public Integer getIntegerValue() {
		return typeId;
	}

	public String getId() {
		return this.name();
	}

	/**
	 * Returns the type id widened to long, so it matches getIntegerValue.
	 */
	@Override
	public long getValue() {
		return getIntegerValue();
	}

	/**
	 * Fast mapping of id to enumeration type.
	 */
	private static Map<Integer, SQ1BatteryType> id2type = new HashMap<Integer, SQ1BatteryType>();

	static {
		// Runs after every constant is constructed, so every type id is in the map.
		for (SQ1BatteryType model : SQ1BatteryType.values())
			id2type.put(model.getIntegerValue(), model);
	}
	
	public Integer getCapacity() {
		return capacity;
	}

	/**
	 * Returns null when no battery type has the given id.
	 */
	public static SQ1BatteryType fromIntegerValue(Integer i) {
		return id2type.get(i);
	}
}
