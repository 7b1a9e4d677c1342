/*
 * Lists the three Supercal5 input modes, a state input and slow or fast pulse counting. Each has
 * an integer code from 0 to 2 that serves as its M-Bus value and as the key for fromIntegerValue.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5InputMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {

	@TranslationKey("State")
	STATE_INPUT(0x00),

	@TranslationKey("Slow pulses (<5Hz)")
	PULSE_INPUT_SLOW(0x01),

	@TranslationKey("Fast pulses (<200Hz)")
	PULSE_INPUT_FAST(0x02);

	private int positionId;

	private static Map<Integer, Supercal5InputMode> id2position;

	static {
		id2position = new HashMap<Integer, Supercal5InputMode>();
		for (Supercal5InputMode model : Supercal5InputMode.values()) {
			id2position.put(model.getIntegerValue(), model);
		};
	}

	Supercal5InputMode(int val) {
		this.positionId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return this.positionId;
	}

	public static Supercal5InputMode fromIntegerValue(Integer i) {
		// Returns null for null or for any code other than 0, 1 or 2, since the map holds only
		// those three.
		return id2position.get(i);
	}

	public String getId() {
		return name();
	}

	@Override
	public long getValue() {
		return getIntegerValue();
	}
}
