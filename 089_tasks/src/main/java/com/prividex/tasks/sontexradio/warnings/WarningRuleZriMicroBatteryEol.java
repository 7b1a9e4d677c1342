/*
 * Declares the battery-EOL warning for the device in @Applies, configured only by constants handed
 * to WarningRuleOneBitComparison: bit 2 of Status-0-0-0-0, value 1, and the key paired with
 * DEFAULT_STR.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownZennerDevice;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = { KnownZennerDevice.MINOMESS_MICRO.class }, tasks = { WMBusDeviceTask.class })
public final class WarningRuleZriMicroBatteryEol extends WarningRuleOneBitComparison {
	public static final int MY_BIT = 2;
	public static final int MY_VALUE = 1;
	// Unlike the ErrorFlags-based rules for this device, this one reads the Status record, where
	// bit 2 has mask 0x04.
	public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

	public static final String DEFAULT_STR = "Battery EOL";
	@TranslationKey(DEFAULT_STR)
	public static final String WARNING_STR_KEY = "batteryeolwarning";

	public WarningRuleZriMicroBatteryEol() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
	}
}
