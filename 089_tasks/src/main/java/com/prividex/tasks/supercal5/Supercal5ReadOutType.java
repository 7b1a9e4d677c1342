package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant pairs the application reset value sent to the meter with the number of frames that
 * read-out is expected to return.
 */
public enum Supercal5ReadOutType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
	@TranslationKey("Simple billing")SIMPLE_BILLING(0, 4), 
	@TranslationKey("User data")USER_DATA(0x10, 4), 
	@TranslationKey("Validation")VALIDATION(0x90, 1);

	private int appReset;
	private int numberOfFrames;
	
	Supercal5ReadOutType(int app, int frames) {
		this.appReset=app;
		this.numberOfFrames=frames;
	}
	
	@Override
	public Integer getIntegerValue() {
		return this.appReset;
	}
	
	/**
	 * Built once in the static block, so lookups need no scan of values(). Every constant has a
	 * distinct key, so none is overwritten.
	 */
	private static Map<Integer, Supercal5ReadOutType>id2type=new HashMap<Integer, Supercal5ReadOutType>();
	static {
		for (Supercal5ReadOutType model : values())
			id2type.put(model.getIntegerValue(), model);
	}
	/**
	 * Returns null for any value not listed, including null itself, so callers must check.
	 */
	public static Supercal5ReadOutType fromIntegerValue(Integer i) {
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

	public int getNumberOfFrames() {
		return this.numberOfFrames;
	}
	
}
