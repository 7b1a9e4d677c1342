/*
 * Translatable enum of application reset choices; its single constant ALL carries position value
 * 0, which getValue returns.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

public enum SuperlinkCApplicationReset implements ITranslateableEnum {

	
	@TranslationKey("All")
	ALL(0);

	private int positionId;

	private SuperlinkCApplicationReset(int val) {
		this.positionId = val;
	}

	public int getValue() {
		return positionId;
	}
}
