/*
 * Maps the integer codes 0 and 1 to the two RF quartz settings and back. A static lookup table is
 * filled once from values() when the enum class loads. getValue widens the same code to a long for
 * the M-Bus side.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * RF quartz types:
 * <ul>
 * <li>0 – Quartz 52 MHz 10PPM 8pF</li>
 * <li>1 – Quartz 50 MHz 10PPM 8pF</li>
 * </ul>
 */
public enum HCAQuartzRFType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {

	@TranslationKey("Quartz 52 MHz 10PPM 8pF")
	QUARTZ_52(0), @TranslationKey("Quartz 50 MHz 10PPM 8pF")
	QUARTZ_50(1);

	private int typeId;
	private int capacity;

	private static Map<Integer, HCAQuartzRFType> id2type = new HashMap<Integer, HCAQuartzRFType>();
	static {
		for (HCAQuartzRFType model : HCAQuartzRFType.values())
			id2type.put(model.getIntegerValue(), model);
	}

	/**
	 * Neither constant uses this two-argument form, so capacity stays at its default 0 and
	 * getCapacity returns 0 for both.
	 */
	private HCAQuartzRFType(int id, int cap) {
		this.typeId = id;
		this.capacity = cap;
	}

	private HCAQuartzRFType(int id) {
		this.typeId = id;
	}

	@Override
	public Integer getIntegerValue() {
		return typeId;
	}

	public Integer getCapacity() {
		return capacity;
	}

	/**
	 * Returns null for any code other than 0 or 1, including a null key.
	 */
	public static HCAQuartzRFType fromIntegerValue(Integer key) {
		return id2type.get(key);
	}

	public String getId() {
		return name();
	}

	@Override
	public long getValue() {
		return getIntegerValue().intValue();
	}
}
