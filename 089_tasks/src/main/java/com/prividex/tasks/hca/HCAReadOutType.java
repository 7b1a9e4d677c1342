/*
 * Defines the single read-out mode, ALL_VALUES, whose integer code (held in appReset) is 0 and
 * which carries a frame count of 1. A static table built when the enum class loads turns a code
 * back into the constant.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum HCAReadOutType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {

	@TranslationKey("All values")
	ALL_VALUES(0, 1);

	private int appReset;
	private int numberOfFrames;

	private static Map<Integer, HCAReadOutType> id2type = new HashMap<Integer, HCAReadOutType>();
	static {
		for (HCAReadOutType model : HCAReadOutType.values())
			id2type.put(model.getIntegerValue(), model);
	}

	private HCAReadOutType(int app, int frames) {
		this.appReset = app;
		this.numberOfFrames = frames;
	}

	@Override
	public Integer getIntegerValue() {
		return appReset;
	}

	/**
	 * Only key 0 resolves; every other code, or null, gives null.
	 */
	public static HCAReadOutType fromIntegerValue(Integer key) {
		return id2type.get(key);
	}

	public String getId() {
		return name();
	}

	@Override
	public long getValue() {
		return getIntegerValue().intValue();
	}

	public int getNumberOfFrames() {
		return numberOfFrames;
	}

}
