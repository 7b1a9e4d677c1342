/*
 * Maps the four device access levels, consumer through manufacturer, to the integer codes 0 to 3
 * and back. fromIntegerValue looks codes up in a static map filled after the constants are built
 * and returns null for unknown codes. getValue widens the same code to long for the MbusEnum
 * interface.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum HCADeviceAccessRights implements IntegerValueEnum, MbusEnum,ITranslateableEnum {

	@TranslationKey("Consumer")
	CONSUMER(0),
	@TranslationKey("Installer")
	INSTALLER(1),
	@TranslationKey("Reserved")
	RESERVED(2),
	@TranslationKey("Manufacturer")
	MANUFACTURER(3);



	private int typeId;
	/**
	 * Every constant uses the one-argument constructor, so this stays 0 for each.
	 */
	private int capacity;

	private static Map<Integer, HCADeviceAccessRights> id2type = new HashMap<Integer, HCADeviceAccessRights>();

	static {
		for (HCADeviceAccessRights model : HCADeviceAccessRights.values()) {
			id2type.put(model.getIntegerValue(), model);
		}
	}

	private HCADeviceAccessRights(int val, int cap) {
		this.typeId = val;
		this.capacity = cap;
	}

	private HCADeviceAccessRights(int val) {
		this.typeId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return typeId;
	}

	public Integer getCapacity() {

		return capacity;
	}

	public static HCADeviceAccessRights fromIntegerValue(Integer i) {
		return id2type.get(i);
	}

	public String getId() {
		// Returns the constant name, for example INSTALLER, not its numeric code.
		return name();
	}

	@Override
	public long getValue() {

		return getIntegerValue();
	}

}
