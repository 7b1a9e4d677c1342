package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the meter's sealing flag, 0 or 1, to a constant.
 */
public enum Supercal5SealingState implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
	@TranslationKey("Unsealed")UNSEALED(0), 
	@TranslationKey("Sealed")SEALED(1);
	private int sealingState;
	Supercal5SealingState(int val) {
		this.sealingState=val;
	}
	@Override
	public Integer getIntegerValue() {
		return sealingState;
	}
	private static Map<Integer, Supercal5SealingState>id2state=new HashMap<Integer, Supercal5SealingState>();
	static {
		// Keys are the integer values, so two constants sharing a value would leave only the later
		// one findable.
		for (Supercal5SealingState state : values())
			id2state.put(state.getIntegerValue(), state);
	}
	/**
	 * Returns null for any value other than 0 or 1, and for null.
	 */
	public static Supercal5SealingState fromIntegerValue(Integer i){ 
		return id2state.get(i);
	}
	/**
	 * An ID that is unique for all constants, and, as such, can be used to identify the
	 * constant in user interfaces.
	 * 
	 * @return a unique String id
	 */
	public String getId() {
		return name();
	}

	/**
	 * The value, which is assigned to this enum constant. Different constants can have
	 * the same value - just don't return strange values.
	 * 
	 * @return a value assigned to this enum constant. 
	 */
	@Override
	public long getValue() {
		return getIntegerValue();
	}
	
}
