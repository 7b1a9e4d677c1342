/*
 * Binds the polluted-chamber warning to bit 2 of the shared smoke-alarm error flags record. The
 * bit test comes from WarningRuleOneBitComparison, and device rules extend this class.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;

/**
 * Too much dust in the smoke chamber: bit 2 of the error flags record of the smoke alarm is set. The smoke alarms (323/327 and
 * Ei6500/SAC) share this record; their manufacturer flags differ and are read by their own rules.
 */
public abstract class WarningRuleBaseTooMuchDust extends WarningRuleOneBitComparison {

	public static final int MY_BIT = 2;
	/**
	 * 1 is the bit value compared against; the rule applies when the bit is set.
	 */
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = WarningRuleBaseSmokeAlarm.ERROR_FLAGS_KEY_NAME;

	@TranslationKey("Smoke chamber polluted")
	public static final String KEY_STR = "toomuchdust";

	protected WarningRuleBaseTooMuchDust() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_STR);
	}
}
