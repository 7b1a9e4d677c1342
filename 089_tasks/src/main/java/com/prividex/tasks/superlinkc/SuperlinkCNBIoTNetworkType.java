/*
 * Maps the integer network type codes 1 to 3 to enum constants and back. fromIntegerValue looks
 * them up in a static map filled from values() when the class loads, and returns null for any
 * other code, such as 4 or null.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SuperlinkCNBIoTNetworkType implements IntegerValueEnum, ITranslateableEnum {
	@TranslationKey("CAT-M")
	CAT_M(0x01),
	@TranslationKey("NB-IoT")
	NB_IOT(0x02),
	@TranslationKey("CAT-M + NB-IoT")
	CAT_M_AND_NB_IOT(0x03);
	
	private int psId;
	private static Map<Integer, SuperlinkCNBIoTNetworkType> id2type = new HashMap<Integer, SuperlinkCNBIoTNetworkType>();

	static {
		// The static block runs after all constants exist, so values() is complete here.
		for (SuperlinkCNBIoTNetworkType model : SuperlinkCNBIoTNetworkType.values()) {
			id2type.put(model.getIntegerValue(), model);
		}
	}

	private SuperlinkCNBIoTNetworkType(int val) {
		this.psId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return psId;
	}

	public static SuperlinkCNBIoTNetworkType fromIntegerValue(Integer i) {
		return id2type.get(i);
	}
}
