/*
 * Maps the numeric event codes of Supercal5 data-log entries to named constants with translation
 * keys, and back again. Codes 1 to 32 come in pairs: an odd code opens a condition and the next
 * even code closes it. Codes 0 and 33 to 35 stand alone. A static map built once at class load
 * from values() serves the reverse lookup in fromIntegerValue.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5DataLogEventNames implements IntegerValueEnum, ITranslateableEnum {
	@TranslationKey("Unexpected")
	LOG_UNEXPECTED(0),
    @TranslationKey("AD referense 1 start")
    LOG_ERR_AD_REF_1_START(1),
    @TranslationKey("AD referense 1 end ")
    LOG_ERR_AD_REF_1_END(2),
    @TranslationKey("AD referense 2 start")
    LOG_ERR_AD_REF_2_START(3),
    @TranslationKey("AD referense 2 end")
    LOG_ERR_AD_REF_2_END(4),
    @TranslationKey("AD pt sensor 1 start")
    LOG_ERR_AD_PT_SENSOR_1_START(5),
    @TranslationKey("AD pt sensor 1 end")
    LOG_ERR_AD_PT_SENSOR_1_END(6),
    @TranslationKey("AD pt sensor 2 start")
    LOG_ERR_AD_PT_SENSOR_2_START(7),
    @TranslationKey("AD pt sensor 2 end")
    LOG_ERR_AD_PT_SENSOR_2_END(8),
    @TranslationKey("Temperature 1 min start")
    LOG_ERR_TEMPERATURE_1_MIN_START(9),
    @TranslationKey("Temperature 1 min end")
    LOG_ERR_TEMPERATURE_1_MIN_END(10),
    @TranslationKey("Temperature 1 max start")
    LOG_ERR_TEMPERATURE_1_MAX_START(11),
    @TranslationKey("Temperature 1 max end")
    LOG_ERR_TEMPERATURE_1_MAX_END(12),
    @TranslationKey("Temperature 2 min start")
    LOG_ERR_TEMPERATURE_2_MIN_START(13),
    @TranslationKey("Temperature 2 min end")
    LOG_ERR_TEMPERATURE_2_MIN_END(14),
    @TranslationKey("Temperature 2 max start")
    LOG_ERR_TEMPERATURE_2_MAX_START(15),
    @TranslationKey("Temperature 2 max end")
    LOG_ERR_TEMPERATURE_2_MAX_END(16),
    @TranslationKey("Temperature start")
    LOG_ERR_TEMPERATURE_START(17),
    @TranslationKey("Temperature end")
    LOG_ERR_TEMPERATURE_END(18),
    @TranslationKey("Flow saturation start")
    LOG_ERR_FLOW_SATURATION_START(19),
    @TranslationKey("Flow saturation end")
    LOG_ERR_FLOW_SATURATION_END(20),
    @TranslationKey("Case opened")
    LOG_ERR_CASE_OPENED(21),
    @TranslationKey("Case closed")
    LOG_ERR_CASE_CLOSED(22),
    @TranslationKey("Mains failure start")
    LOG_ERR_MAIN_POWER_CUT_START(23),
    @TranslationKey("Mains failure end")
    LOG_ERR_MAIN_POWER_CUT_END(24),
    @TranslationKey("Module 1 start")
    LOG_MODULE1_ERROR_START(25),
    @TranslationKey("Module 1 end")
    LOG_MODULE1_ERROR_END(26),
    @TranslationKey("Module 2 start")
    LOG_MODULE2_ERROR_START(27),
    @TranslationKey("Module 2 end")
    LOG_MODULE2_ERROR_END(28),
    @TranslationKey("Reserved1")
    LOG_FOR_FUTURE_USE_START(29),
    @TranslationKey("Reserved2")
    LOG_FOR_FUTURE_USE_END(30),
    @TranslationKey("Radio start")
    LOG_RADIO_ERROR_START(31),
    @TranslationKey("Radio end")
    LOG_RADIO_ERROR_END(32),
    @TranslationKey("Awake from reset")
    LOG_AWAKE_FROM_RESET(33),
    @TranslationKey("Device sealed")
    LOG_DEVICE_SEALED(34),
    @TranslationKey("Device unsealed")
    LOG_DEVICE_UNSEALED(35);
	
	/**
	 * Wire code carried by each constant. It is what getIntegerValue reports and what the reverse
	 * map is keyed on, so it must stay unique; otherwise a later constant would replace an earlier
	 * one in that map.
	 */
	private int value;

    Supercal5DataLogEventNames(int val) {
		value = val;
	}
	
	/**
	 * Filled by the static block below, which Java runs only after every constant exists, so
	 * values() already returns all 36 entries.
	 */
	private static Map<Integer, Supercal5DataLogEventNames> id2position = new HashMap<Integer, Supercal5DataLogEventNames>();
	static {
		for (Supercal5DataLogEventNames model : values()) {
			id2position.put(model.getIntegerValue(), model);
		}
	}
	/**
	 * Autoboxes the int and looks it up. A code with no constant, such as 36, yields null rather
	 * than an exception, so callers must check the result. For example, 23 returns
	 * LOG_ERR_MAIN_POWER_CUT_START.
	 */
	public static Supercal5DataLogEventNames fromIntegerValue(int i) {
		return id2position.get(i);
	}

	/**
	 * Boxes the stored int for the IntegerValueEnum contract.
	 */
	@Override
	public Integer getIntegerValue() {
		return value;
	}

	
}
