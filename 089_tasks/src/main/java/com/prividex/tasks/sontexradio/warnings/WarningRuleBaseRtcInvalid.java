/*
 * Binds the invalid-clock warning to bit 4 of the shared smoke-alarm error flags record. The bit
 * comparison is inherited from WarningRuleOneBitComparison, and device rules extend this class.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;

/**
 * The device clock is invalid: bit 4 of the error flags record of the smoke alarm is set. The smoke alarms (323/327 and
 * Ei6500/SAC) share this record; their manufacturer flags differ and are read by their own rules.
 */
public abstract class WarningRuleBaseRtcInvalid extends WarningRuleOneBitComparison {

	public static final int MY_BIT = 4;
	/**
	 * 1 is the expected bit value for the warning to apply.
	 */
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = WarningRuleBaseSmokeAlarm.ERROR_FLAGS_KEY_NAME;

	@TranslationKey("Clock invalid")
	public static final String KEY_STR = "rtcinvalid";

	protected WarningRuleBaseRtcInvalid() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_STR);
	}
}
