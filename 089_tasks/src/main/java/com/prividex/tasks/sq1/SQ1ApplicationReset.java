package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

/**
 * Enumeration of available device application reset types
 */
public enum SQ1ApplicationReset implements ITranslateableEnum{
	/**
	 * Full device reset
	 */
	@TranslationKey("All")
	ALL(0x00),
	/**
	 * Put all parameters to default values
	 */
	@TranslationKey("Configuration")
	CONFIGURATION(0x80),
	/**
	 * Put calibration values to default
	 */
	@TranslationKey("Calibration values")
	CALIBRATION(0xa0),
	/**
	 * The separate semicolon keeps further constants easy to add. Values are the device reset
	 * codes, e.g. CALIBRATION is 0xa0.
	 */
	;
	
	private int positionId;
	
	SQ1ApplicationReset(int val)
	{
		this.positionId = val;
	}
	
	/**
	 * Returns integer value of the enum
	 * @return integer value of the enum
	 */
	public int getValue()
	{
		return positionId;
	}
}
