/*
 * Lists the communication interfaces named by the translation keys (wired M-Bus, optical, NFC,
 * modules, radio), each tied to a small integer code and an M-Bus key built from that code.
 * fromIntegerValue maps a code back to a constant through a map filled once when the enum is
 * initialised.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.FrameSelectInterface;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5FrameSelectInterface implements IntegerValueEnum, ITranslateableEnum, FrameSelectInterface {

	@TranslationKey("Wired M-Bus")
	WIRED_MBUS(0x01),

	@TranslationKey("Optical")
	OPTICAL_MBUS(0x02),

	@TranslationKey("Module 1 M-Bus")
	MODULE1(0x03),

	/**
	 * Shares code 3 with MODULE1. The map loop visits constants in declaration order and put
	 * replaces the earlier entry, so fromIntegerValue(3) returns MODULE_LORA.
	 */
	@TranslationKey("Module LoRa slot 1")
	MODULE_LORA(0x03),

	@TranslationKey("NFC")
	NFC_MBUS(0x04),

	@TranslationKey("Module 2 M-Bus")
	MODULE2(0x05),

	@TranslationKey("Prividex Radio")
	RADIO(0x06);

	private final int positionId;
	private final IMbusKey myKey;

	private static Map<Integer, Supercal5FrameSelectInterface> valueMap;

	static {
		valueMap = new HashMap<Integer, Supercal5FrameSelectInterface>();
		for (Supercal5FrameSelectInterface model : Supercal5FrameSelectInterface.values()) {
			valueMap.put(model.getIntegerValue(), model);
		};
	}

	Supercal5FrameSelectInterface(int val) {
		this.positionId = val;
		this.myKey = new MbusKey("DeviceSpecificValue14", val, 0, 0l, 0);
	}

	@Override
	public Integer getIntegerValue() {
		return this.positionId;
	}

	public static Supercal5FrameSelectInterface fromIntegerValue(Integer i) {
		// Returns null for a code with no constant, such as 0 or 7.
		return valueMap.get(i);
	}

	@Override
	public IMbusKey getMBusKey() {
		return this.myKey;
	}
}
