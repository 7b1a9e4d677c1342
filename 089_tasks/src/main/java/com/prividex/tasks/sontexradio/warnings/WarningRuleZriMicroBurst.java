/*
 * Declares the burst warning for the device in @Applies, configured only by constants handed to
 * WarningRuleOneBitComparison: bit 15 of ErrorFlags-0-0-0-0, value 1, and the key paired with
 * DEFAULT_STR.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownZennerDevice;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = { KnownZennerDevice.MINOMESS_MICRO.class }, tasks = { WMBusDeviceTask.class })
public final class WarningRuleZriMicroBurst extends WarningRuleOneBitComparison {
	// Bit 15, with mask 0x8000, is the highest ErrorFlags bit used by these rules, which take bits
	// 8 to 15.
	public static final int MY_BIT = 15;
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

	public static final String DEFAULT_STR = "Burst";
	@TranslationKey(DEFAULT_STR)
	public static final String WARNING_STR_KEY = "burstwarning";

	public WarningRuleZriMicroBurst() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
	}
}
