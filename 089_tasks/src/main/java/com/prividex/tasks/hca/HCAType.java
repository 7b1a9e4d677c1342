/*
 * Lists the four transport types with codes 0 to 3, each tagged with its translation key. Lookup
 * works in both directions through a code-to-constant map filled when the enum class loads.
 * getValue exposes the same code as a long.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum HCAType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {

	@TranslationKey("565")
	NONE(0), 
	@TranslationKey("566")
	RADIO_PRIVIDEX(1), 
	@TranslationKey("868")
	WMBUS(2), 
	@TranslationKey("878")
	LORA(3);

	private int typeId;
	private int capacity;

	private static Map<Integer, HCAType> id2type = new HashMap<>();
	static {
		for (HCAType model : HCAType.values())
			id2type.put(model.getIntegerValue(), model);
	}

	/**
	 * No constant calls this constructor, so getCapacity returns 0 for every type.
	 */
	private HCAType(int id, int cap) {
		this.typeId = id;
		this.capacity = cap;
	}

	private HCAType(int id) {
		this.typeId = id;
	}

	@Override
	public Integer getIntegerValue() {
		return typeId;
	}

	public Integer getCapacity() {
		return capacity;
	}

	public static HCAType fromIntegerValue(Integer key) {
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
