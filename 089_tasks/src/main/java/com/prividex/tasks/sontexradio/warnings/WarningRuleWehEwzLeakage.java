/*
 * Reports leakage when bit 6 of the Status-0-0-0-0 value is 1, for the two listed device classes
 * read by WMBusDeviceTask.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownWehrleDevice;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = { KnownWehrleDevice.WEHRLE_EWZ.class, KnownWehrleDevice.WEHRLE_FAM.class }, tasks = WMBusDeviceTask.class)
public final class WarningRuleWehEwzLeakage extends WarningRuleOneBitComparison {
	public final static int MY_BIT = 6;
	public final static int MY_VALUE = 1;
	public final static String MY_MBUS_KEY_NAME = "Status-0-0-0-0";
	
	public final static String DEFAULT_STR = "Leakage detected";
	@TranslationKey(DEFAULT_STR)
	public final static String
	KEY_LEAKAGE_STR = "leakagewarning";
	
	// With the four-argument base constructor the description and resolution keys stay null; a
	// status value of 0x40 (64) matches, while 0xBF does not.
	public WarningRuleWehEwzLeakage() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_LEAKAGE_STR);
	}
}
