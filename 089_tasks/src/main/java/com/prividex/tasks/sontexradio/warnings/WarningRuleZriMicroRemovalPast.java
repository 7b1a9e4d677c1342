/*
 * Declares the past-removal warning for the device in @Applies, configured only by constants
 * handed to WarningRuleOneBitComparison: bit 7 of Status-0-0-0-0, value 1, and the key paired with
 * DEFAULT_STR.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownZennerDevice;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = { KnownZennerDevice.MINOMESS_MICRO.class }, tasks = { WMBusDeviceTask.class })
public final class WarningRuleZriMicroRemovalPast extends WarningRuleOneBitComparison {
	// Bit 7, with mask 0x80, sits next to the past-tamper flag at bit 6 of the same record.
	public static final int MY_BIT = 7;
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

	public static final String DEFAULT_STR = "Removal active in the past";
	@TranslationKey(DEFAULT_STR)
	public static final String WARNING_STR_KEY = "removalpastwarning";

	public WarningRuleZriMicroRemovalPast() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
	}
}
