/*
 * Lists the application reset choices for the 7x9 device, each with a UI translation key and the
 * integer code returned by getValue.
 */
package com.prividex.tasks.supercal7x9;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

public enum Supercal7x9ApplicationReset implements ITranslateableEnum {


	@TranslationKey(value="All")ALL(0x00),
	@TranslationKey(value="Configuration")CONFIGURATION(0x80),

	@TranslationKey(value="Start Nova test")START_NOVA(0x91),	
	/**
	 * STOP_NOVA has its own label, distinct from the START_NOVA text in the UI.
	 */
	@TranslationKey(value="Stop Nova test")STOP_NOVA(0x92),	
	@TranslationKey(value="Simulate volume")SIMULATE_VOLUME(0x93);
	
	
	
	private int positionId;

	/**
	 * Codes are 0x00 for ALL and 0x80 or above for the rest; this enum offers no reverse lookup
	 * from code to constant.
	 */
	Supercal7x9ApplicationReset(int val) {
		this.positionId = val;
	}
	public int getValue() {
		return positionId;
	};
	
};
