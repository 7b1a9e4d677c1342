/*
 * Maps power supply codes to enum constants and tells battery supplies from the others. The
 * two-argument constructor marks a constant as a battery and stores its nominal capacity in mAh,
 * plus a usable capacity scaled by USABLE_CAPACITY. The one-argument constructor sets both
 * capacities to zero and battery to false. fromIntegerValue reads a static map built from values()
 * and returns null for unknown codes.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SuperlinkCPowerSupply implements IntegerValueEnum, ITranslateableEnum {
	@TranslationKey("Detection error")
	NONE(0x00),
	@TranslationKey("Unsupported")
	UNSUPPORTED(0x01),
	@TranslationKey("90-240VAC")
	VAC(0x02),
	@TranslationKey("1x D-cell")
	ONE_D_CELL(0x03, 19_000),
	@TranslationKey("3x D-cell")
	THREE_D_CELL(0x04, 57_000),
	@TranslationKey("6x D-cell")
	SIX_D_CELL(0x05, 114_000),
	/**
	 * Code 0xFF00 (65280) does not overlap the codes 0x00 to 0x05 above.
	 */
	@TranslationKey("Not detected")
	NOT_DETECTED(0xFF00);
	
	/**
	 * The fraction of nominal capacity counted as usable: SIX_D_CELL gives 114000 × 0.55 = 62700.0
	 * mAh.
	 */
	private static final double USABLE_CAPACITY = 0.55;
	
	private int psId;
	private final boolean battery;
	private final double capacity, nominalCapacity;
	
	private static Map<Integer, SuperlinkCPowerSupply> id2type = new HashMap<Integer, SuperlinkCPowerSupply>();

	static {
		for (SuperlinkCPowerSupply model : SuperlinkCPowerSupply.values()) {
			id2type.put(model.getIntegerValue(), model);
		}
	}

	private SuperlinkCPowerSupply(int val, long mAh) {
		psId = val;
		battery = true;
		// A long times a double gives a double, e.g. ONE_D_CELL gives 19000 × 0.55 = 10450.0.
		capacity = mAh * USABLE_CAPACITY;
		nominalCapacity =  mAh;
	}
	
	private SuperlinkCPowerSupply(int val) {
		psId = val;
		battery = false;
		capacity = 0;
		nominalCapacity = 0;
	}

	@Override
	public Integer getIntegerValue() {
		return psId;
	}

	/**
	 * Unknown codes such as 0x06 give null, while 65280 gives NOT_DETECTED.
	 */
	public static SuperlinkCPowerSupply fromIntegerValue(Integer i) {
		return id2type.get(i);
	}
	
	public boolean isBattery() {
		return battery;
	}
	
	public double getCapacitymAh() {
		return capacity;
	}
	
	public double getNominalCapacitymAh() {
		return nominalCapacity;
	}
}
