/*
 * Binds the battery-low warning to bit 2 of the header status record. The bit test is inherited
 * from WarningRuleOneBitComparison.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;

/**
 * Battery low: bit 2 ("power low") of the status byte of the M-Bus header is set.
 */
public abstract class WarningRuleBaseStatusBatteryLow extends WarningRuleOneBitComparison {

	public static final int MY_BIT = 2;
	public static final int MY_VALUE = 1;
	/**
	 * This is a different record from the smoke-alarm error flags, so bit 2 here is unrelated to
	 * the dust rule's bit 2.
	 */
	public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

	@TranslationKey("Battery low")
	public static final String KEY_LOWBATTERY_STR = "lowbattery";

	protected WarningRuleBaseStatusBatteryLow() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_LOWBATTERY_STR);
	}
}
