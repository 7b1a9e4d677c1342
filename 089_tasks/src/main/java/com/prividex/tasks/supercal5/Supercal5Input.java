/*
 * Names the six Supercal5 inputs, giving each a single-bit mask, a display name and an M-Bus index
 * from 1 to 6. The mask is the enum's integer value, and isSet, set and clear pass it to
 * BitMaskUtil to test or change that input's bit in a combined value.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.BitMaskUtil;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5Input implements IntegerValueEnum, MbusEnum, NamedEnum, BitMaskEnum {

	/**
	 * Mask and index differ: IN3 has mask 0x04 but index 3, so fromIntegerValue(3) returns null
	 * rather than IN3.
	 */
	IN1(0x01, "IN1", 1),
	IN2(0x02, "IN2", 2),
	IN3(0x04, "IN3", 3),
	IN4(0x08, "IN4", 4),
	IN5(0x10, "IN5", 5),
	IN6(0x20, "IN6", 6);

	private int bitMask;
	private String name;
	private int mbusIndex;

	private static Map<Integer, Supercal5Input> id2position;

	static {
		id2position = new HashMap<>();
		for (Supercal5Input model : Supercal5Input.values()) {
			id2position.put(model.getIntegerValue(), model);
		};
	}

	Supercal5Input(int bitMask, String name, int mbusIndex) {
		this.bitMask = bitMask;
		this.name = name;
		this.mbusIndex = mbusIndex;
	}

	@Override
	public Integer getIntegerValue() {
		return this.bitMask;
	}

	public static Supercal5Input fromIntegerValue(Integer i) {
		return id2position.get(i);
	}

	public String getId() {
		return name();
	}

	@Override
	public long getValue() {
		// Unboxes the mask and widens it to long, so IN6 gives 32.
		return getIntegerValue().intValue();
	}

	public String getName() {
		return this.name;
	}

	public int getMbusIndex() {
		return mbusIndex;
	}

	public Number getMask() {
		return this.bitMask;
	}

	public boolean isSet(Number value) {
		return BitMaskUtil.isSet(value, getMask());
	}

	public Number set(Number value) {
		return BitMaskUtil.set(value, getMask());
	}

	public Number clear(Number value) {
		return BitMaskUtil.clear(value, getMask());
	}
}
