/*
 * Lists the two pulse input modes for the flow meter, slow as code 0 and fast as code 1, and maps
 * a raw code back to its constant through a map filled once in the static block.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5FlowMeterMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum
{
	@TranslationKey("Slow (<5Hz)") PULSE_INPUT_SLOW(0),
	@TranslationKey("Fast (<200Hz)") PULSE_INPUT_FAST(1)
	;

	private int positionId;
	private Supercal5FlowMeterMode(int val) {
		this.positionId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return this.positionId;
	}

	private static Map<Integer, Supercal5FlowMeterMode > id2position;

	static {
		id2position = new HashMap< >();
		for (Supercal5FlowMeterMode model: Supercal5FlowMeterMode.values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}

	/**
	 * Returns null for codes other than 0 and 1; getValue widens the same code to long.
	 */
	public static Supercal5FlowMeterMode fromIntegerValue(Integer i) {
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
