package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * UNKNOWN holds value 0, so a meter reporting 0 maps to UNKNOWN rather than null.
 */
public enum Supercal5Type implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
	@TranslationKey("Unknown")UNKNOWN(0), 
	@TranslationKey("Supercal 5S")SUPERCAL_5S(1), 
	@TranslationKey("Supercal 5I")SUPERCAL_5I(2), 
	@TranslationKey("Supercal 5U")SUPERCAL_5U(3); 

	private int typeId;
	
	Supercal5Type(int val) {
		this.typeId=val;
	}

	@Override
	public Integer getIntegerValue() {
		return typeId;
	}
	
	private static Map<Integer, Supercal5Type>id2type=new HashMap<Integer, Supercal5Type>();
	static {
		for (Supercal5Type model : values())
			id2type.put(model.getIntegerValue(), model);
	}
	/**
	 * Values other than 0 to 3 give null, not UNKNOWN.
	 */
	public static Supercal5Type fromIntegerValue(Integer i) {
		return id2type.get(i);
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
