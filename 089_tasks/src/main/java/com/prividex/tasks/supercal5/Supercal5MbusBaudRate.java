/*
 * Enumerates the M-Bus baud rates from 300 to 4800 bit/s with ids 1 to 5, each with a translation
 * key. A static map, filled once all constants exist, turns an id back into its constant, and
 * getValue repeats the id as a long.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5MbusBaudRate implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
	@TranslationKey("300 bit/s")
	BAUD_300(1),
	@TranslationKey("600 bit/s")
	BAUD_600(2),
	@TranslationKey("1200 bit/s")
	BAUD_1200(3),
	@TranslationKey("2400 bit/s")
	BAUD_2400(4),
	@TranslationKey("4800 bit/s")
	BAUD_4800(5);
	
	private int typeId;
	
	private static Map<Integer, Supercal5MbusBaudRate> id2type;
	static {
		id2type = new HashMap<Integer, Supercal5MbusBaudRate>();
		
		for (Supercal5MbusBaudRate model : Supercal5MbusBaudRate.values()) {
			id2type.put(model.getIntegerValue(), model);
		}
	}
	
	private Supercal5MbusBaudRate(int typeId) {
		this.typeId = typeId;
	}
	
	@Override
	public Integer getIntegerValue() {
		return typeId;
	}

	/**
	 * No constant has id 0 or an id above 5, so the lookup returns null for those values.
	 */
	public static Supercal5MbusBaudRate fromIntegerValue(Integer i) {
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
