/*
 * Describes the single SQ1 read-out type, ALL_VALUES, with code 0 and 4 frames, and maps codes
 * back to it through id2type. fromIntegerValue returns null for any other code.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SQ1ReadOutType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
	@TranslationKey("All values") ALL_VALUES(0, 4);

	private int appReset;
	private int numberOfFrames;

	private static Map<Integer, SQ1ReadOutType> id2type = new HashMap<>();
	
	static {
		for (SQ1ReadOutType model : SQ1ReadOutType.values()) {
			id2type.put(model.getIntegerValue(), model);
		}
	}

	SQ1ReadOutType(int app, int frames) {
		this.appReset = app;
		this.numberOfFrames = frames;
	}

	@Override
	public Integer getIntegerValue() {
		return this.appReset;
	}
	
	public static SQ1ReadOutType fromIntegerValue(Integer i) {
		return id2type.get(i);
	}

	public String getId() {
		return name();
	}

	/**
	 * Widens the same code to long for MbusEnum, so getValue and getIntegerValue always agree.
	 */
	@Override
	public long getValue() {
		return getIntegerValue().intValue();
	}

	public  int getNumberOfFrames() {
		return numberOfFrames;
	}
}
