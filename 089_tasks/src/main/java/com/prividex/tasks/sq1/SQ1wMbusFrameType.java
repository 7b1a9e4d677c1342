/*
 * Lists the two wireless M-Bus frame types, OMS as 0 and walk-by as 1, and maps those values back
 * through id2position, with null for any other value. For MbusEnum, getId returns the constant's
 * name and getValue returns the same number widened to long.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SQ1wMbusFrameType implements IntegerValueEnum, MbusEnum, ITranslateableEnum<SQ1wMbusFrameType> {
	@TranslationKey("OMS") OMS(0),
	@TranslationKey("Walk-by") WALK_BY(1);  

	private int positionId;

	private static Map<Integer, SQ1wMbusFrameType> id2position = new HashMap<>();
	
	static {
		for (SQ1wMbusFrameType model : SQ1wMbusFrameType.values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}

	SQ1wMbusFrameType(int val) {
		this.positionId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return this.positionId;
	}
		
	public static SQ1wMbusFrameType fromIntegerValue(Integer i) {
		return id2position.get(i);
	}

	public String getId() {
		return name();
	}

	@Override
	public long getValue() {
		return getIntegerValue().intValue();
	}

}
