/*
 * Enumerates three language codes, each with a fixed integer id and a translation key, and maps
 * those ids back to constants through a static map built once all constants exist.
 * fromIntegerValue returns null for any id other than 0, 1 or 2, and getValue repeats the id as a
 * long.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5LanguageCode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
	@TranslationKey("en-GB")
	EN_GB(0),
	@TranslationKey("en-US")
	EN_US(1),
	@TranslationKey("de-DE")
	DE_DE(2);
	
	private int typeId;
	
	private static Map<Integer, Supercal5LanguageCode> id2type;
	static {
		id2type = new HashMap<Integer, Supercal5LanguageCode>();
		
		for (Supercal5LanguageCode model : Supercal5LanguageCode.values()) {
			id2type.put(model.getIntegerValue(), model);
		}
	}
	
	private Supercal5LanguageCode(int typeId) {
		this.typeId = typeId;
	}
	
	@Override
	public Integer getIntegerValue() {
		return typeId;
	}

	public static Supercal5LanguageCode fromIntegerValue(Integer i) {
		return id2type.get(i);
	}

	public String getId() {
		return this.name();
	}

	@Override
	public long getValue() {
		return this.getIntegerValue();
	}

}
