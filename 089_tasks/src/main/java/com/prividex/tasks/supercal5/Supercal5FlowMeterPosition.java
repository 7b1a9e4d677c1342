/*
 * Lists where the flow meter sits, cold pipe as code 0 and hot pipe as code 1, and maps a raw code
 * back to its constant through a map filled once when the class loads.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5FlowMeterPosition implements IntegerValueEnum, MbusEnum, ITranslateableEnum
{
	@TranslationKey("Cold pipe") COLD_PIPE(0),
	@TranslationKey("Hot pipe") HOT_PIPE(1)
	;

	private int positionId;
	private Supercal5FlowMeterPosition(int val) {
		this.positionId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return this.positionId;
	}

	private static Map<Integer, Supercal5FlowMeterPosition > id2position;

	static {
		id2position = new HashMap< >();
		for (Supercal5FlowMeterPosition model: Supercal5FlowMeterPosition.values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}

	/**
	 * Returns null for any other code. getId returns the constant name, such as "HOT_PIPE", and
	 * getValue returns the code as a long.
	 */
	public static Supercal5FlowMeterPosition fromIntegerValue(Integer i) {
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
