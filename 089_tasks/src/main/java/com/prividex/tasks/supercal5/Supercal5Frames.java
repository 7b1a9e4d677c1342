/*
 * Enumerates the Supercal5 frames as translatable constants with position codes 0 to 21. A static
 * map built once at class initialisation turns a code back into its frame.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.Frame;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5Frames implements IntegerValueEnum, ITranslateableEnum, Frame {

	@TranslationKey("Custom frame 1")
	FRAME_CUSTOM_01(0),

	@TranslationKey("Custom frame 2")
	FRAME_CUSTOM_02(1),

	@TranslationKey("Custom frame 3")
	FRAME_CUSTOM_03(2),

	@TranslationKey("Custom frame 4")
	FRAME_CUSTOM_04(3),

	@TranslationKey("Current values")
	FRAME_READ_05(4),

	@TranslationKey("Set day values")
	FRAME_READ_06(5),

	@TranslationKey("IN3+IN4 values")
	FRAME_READ_07(6),

	@TranslationKey("IN5+IN6 values")
	FRAME_READ_08(7),

	@TranslationKey("OMS")
	FRAME_OMS(8),

	@TranslationKey("History 1")
	FRAME_HISTORY_01(9),

	@TranslationKey("History 2")
	FRAME_HISTORY_02(10),

	@TranslationKey("History 3")
	FRAME_HISTORY_03(11),

	@TranslationKey("History 4")
	FRAME_HISTORY_04(12),

	@TranslationKey("Average values")
	FRAME_HISTORY_05(13),

	@TranslationKey("Peak values")
	FRAME_HISTORY_06(14),

    @TranslationKey("Event log")
    FRAME_HISTORY_EVENTS(15),

	@TranslationKey("Verificaton 1")
	FRAME_VERIFY_01(16),

    @TranslationKey("Configuration 1-16")
    FRAME_CONFIG_01_16(17),

    @TranslationKey("Statistical values")
    STATISTICS(18),
    
    @TranslationKey("Module 0")
    MODULE_00(19),
    
    @TranslationKey("Module 1")
    MODULE_01(20),
    
    @TranslationKey("Module 2")
    MODULE_02(21)
    
    ;

	/**
	 * Position codes run without gaps from 0 in declaration order, so each one equals the
	 * constant's ordinal. A frame added at the end keeps this only if it is given the next code.
	 */
	private int positionId;

	private static Map<Integer, Supercal5Frames> id2position;

	static {
		// Runs after every constant exists, so values() is complete. Codes here are unique, so no
		// entry is replaced.
		id2position = new HashMap<Integer, Supercal5Frames>();
		for (Supercal5Frames model : Supercal5Frames.values()) {
			id2position.put(model.getIntegerValue(), model);
		};
	}

	Supercal5Frames(int val) {
		this.positionId = val;
	}

	@Override
	public Integer getIntegerValue() {
		return this.positionId;
	}

	public static Supercal5Frames fromIntegerValue(Integer i) {
		// Returns null for codes outside 0 to 21, for example 22, and for a null argument.
		return id2position.get(i);
	}
}
