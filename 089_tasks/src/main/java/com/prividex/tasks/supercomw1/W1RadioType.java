package com.prividex.tasks.supercomw1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration that defines Radio types of SuperCom W1
 *
 */
public enum W1RadioType implements IntegerValueEnum, ITranslateableEnum {
    /**
     * Translation keys are the display labels and are independent of the constant names, e.g. MFD
     * is shown as "Prividex".
     */
    @TranslationKey("None")
    NONE(0, new W1SecurityMode[] { W1SecurityMode.NONE }),
    @TranslationKey("Prividex")
    MFD(1, new W1SecurityMode[] { W1SecurityMode.NONE, W1SecurityMode.MODE_5 }),
    @TranslationKey("wM-Bus")
    WMBUS(2, new W1SecurityMode[] { W1SecurityMode.NONE, W1SecurityMode.MODE_5, W1SecurityMode.MODE_7 }),
    @TranslationKey("LoRa")
    LORA(3, new W1SecurityMode[] { W1SecurityMode.NONE }),
    /**
     * 0xFF00 lies outside the 0..3 range of real radio types, so it cannot collide with a value
     * read from the device.
     */
    @TranslationKey("Not detected")
    NOT_DETECTED(0xFF00, new W1SecurityMode[] { W1SecurityMode.NONE });

	private final int psId;
	/**
	 * The array is handed out as is by getSecurityModes, so a caller that changes it changes the
	 * allowed modes for every user of this constant.
	 */
	private final W1SecurityMode[] secModes;

	private W1RadioType(final int val, final W1SecurityMode[] modes) {
		psId = val;
		secModes = modes;
	}

	public Integer getIntegerValue() {
		return psId;
	}

	/**
	 * This map used for resolve source id value and returns instance of enum.
	 */
	private static Map<Integer, W1RadioType> id2type = new HashMap<Integer, W1RadioType>();
	static {
		for (W1RadioType model : W1RadioType.values()) {
			id2type.put(model.getIntegerValue(), model);
		}
	}

	/**
	 * Method returns instance of enum for given radio type value.
	 * 
	 * @param i radio type id received from data
	 * @return radio type enumeration value, or null of no such configured.
	 */
	public static W1RadioType fromIntegerValue(Integer i) {
		// Returns null for an unknown value and also for a null argument.
		return id2type.get(i);
	}

	/**
	 * @return all valid security modes, based on this device radio type.
	 */
	public W1SecurityMode[] getSecurityModes() {
		return secModes;
	}

}
