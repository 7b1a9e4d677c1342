/*
 * Declares the removal warning for the device in @Applies, configured only by constants handed to
 * WarningRuleOneBitComparison: bit 14 of ErrorFlags-0-0-0-0, value 1, and the key paired with
 * DEFAULT_STR.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownZennerDevice;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = { KnownZennerDevice.MINOMESS_MICRO.class }, tasks = { WMBusDeviceTask.class })
public final class WarningRuleZriMicroRemoval extends WarningRuleOneBitComparison {
	// Bit 14, with mask 0x4000, is in ErrorFlags, whereas the past-removal rule reads bit 7 of
	// Status instead.
	public static final int MY_BIT = 14;
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

	public static final String DEFAULT_STR = "Removal active";
	@TranslationKey(DEFAULT_STR)
	public static final String WARNING_STR_KEY = "removalwarning";

	public WarningRuleZriMicroRemoval() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
	}
}
