package com.prividex.tasks.supercomw1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration for SuperCom W1 wM-Bus frame types.
 * 
 *
 */
public enum W1wMbusFrameType implements IntegerValueEnum, MbusEnum, ITranslateableEnum<W1wMbusFrameType> {
	@TranslationKey("Short (OMS)")
	OMS(0x00),
	@TranslationKey("Long (walk-by)")
	WALK_BY(0x01);

	private int positionId;

	private W1wMbusFrameType(final int val) {
		positionId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return positionId;
	}

	/**
	 * This map used for resolve frame type value and returns instance of enum.
	 */
	private static Map<Integer, W1wMbusFrameType> id2position = new HashMap<Integer, W1wMbusFrameType>();
	static {
		for (W1wMbusFrameType model : W1wMbusFrameType.values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}

	/**
	 * Method returns instance of enum for given frame type value.
	 * 
	 * @param i frame type id received from device
	 * @return frame type, or null of no such configured.
	 */
	public static W1wMbusFrameType fromIntegerValue(Integer i) {
		// Returns null for unknown values.
		return id2position.get(i);
	}

	@Override
	public long getValue() {
		// getValue exposes the same number as getIntegerValue for M-Bus encoding.
		return getIntegerValue();
	}

	public String getId() {
		return name();
	}

}
