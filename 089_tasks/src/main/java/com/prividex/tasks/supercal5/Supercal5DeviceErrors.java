package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant is a single bit of a 16-bit error word, so one reading can set several of them at
 * once. Test each constant against the word rather than looking the whole word up.
 */
public enum Supercal5DeviceErrors implements IntegerValueEnum, ITranslateableEnum
{
	@TranslationKey("AD ref1") ERROR_BIT0(1), 				//Bit 0: Voltage reference fault 1
	@TranslationKey("AD ref2") ERROR_BIT1(2),				//Bit 1: Voltage reference fault 2
	@TranslationKey("AD Pt sensor 1") ERROR_BIT2(4), 		//Bit 2: AD converter Pt sensor 1 fault
	@TranslationKey("AD Pt sensor 2") ERROR_BIT3(8),		//Bit 3: AD converter Pt sensor 2 fault
	@TranslationKey("Temp 1 < min") ERROR_BIT4(16),			//Bit 4: Temperature 1 < Min temperature
	@TranslationKey("Temp 1 > max") ERROR_BIT5(32),			//Bit 5: Temperature 1 > Max temperature
	@TranslationKey("Temp 2 < min") ERROR_BIT6(64),			//Bit 6: Temperature 2 < Min temperature
	@TranslationKey("Temp 2 > max") ERROR_BIT7(128),		//Bit 7: Temperature 2 > Max temperature
	@TranslationKey("Temp or AD") ERROR_BIT8(256),			//Bit 8: Acquisition fault
	@TranslationKey("Flow in saturation") ERROR_BIT9(512),	//Bit 9: Flow signal saturation
	@TranslationKey("Case open") ERROR_BIT10(1024),			//Bit 10: Electronic case open
	@TranslationKey("Main power cut") ERROR_BIT11(2048),	//Bit 11: Main power cut
	@TranslationKey("Module 1") ERROR_BIT12(4096),			//Bit 12: Module 1 failure
	@TranslationKey("Module 2") ERROR_BIT13(8192),			//Bit 13: Module 2 failure
	@TranslationKey("Firmware checksum") ERROR_BIT14(16384),//Bit 14: Firmware checksum error
	@TranslationKey("Radio") ERROR_BIT15(32768)				//Bit 15: Radio module error
	;

	private int positionId;
	private Supercal5DeviceErrors(int val) {
		this.positionId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return this.positionId;
	}

	/**
	 * Keys are the single-bit values only, from 1 to 32768.
	 */
	private static Map<Integer, Supercal5DeviceErrors > id2position;

	static {
		id2position = new HashMap< >();
		for (Supercal5DeviceErrors model: Supercal5DeviceErrors.values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}

	/**
	 * Returns null for 0 or for any combined word such as 3 (bits 0 and 1), because only
	 * single-bit values are keys.
	 */
	public static Supercal5DeviceErrors fromIntegerValue(Integer i) {
		return id2position.get(i);
	}

}
