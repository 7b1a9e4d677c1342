/*
 * Lists the two flow compensation settings, off as code 0 and on as code 1. A raw code is resolved
 * back to its constant through a map built once in the static block, with null for any other code.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5FlowCompensationMethod implements IntegerValueEnum, MbusEnum, ITranslateableEnum
{
	@TranslationKey("No compensation") COMPENSATION_OFF(0),
	@TranslationKey("Compensation") COMPENSATION_ON(1);

	private int positionId;
	private Supercal5FlowCompensationMethod(int val) {
		this.positionId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return this.positionId;
	}

	private static Map<Integer, Supercal5FlowCompensationMethod > id2position;

	static {
		id2position = new HashMap< >();
		for (Supercal5FlowCompensationMethod model: Supercal5FlowCompensationMethod.values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}

	public static Supercal5FlowCompensationMethod fromIntegerValue(Integer i) {
		return id2position.get(i);
	}

	/**
	 * Gives the constant name, for example "COMPENSATION_ON", while getValue returns the same code
	 * widened to long.
	 */
	public String getId() {
		return name();
	}

	@Override
	public long getValue() {
		return getIntegerValue();
	}

}
