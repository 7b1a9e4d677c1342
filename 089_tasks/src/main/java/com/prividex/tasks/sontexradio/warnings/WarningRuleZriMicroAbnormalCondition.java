/*
 * Declares the abnormal-condition warning for the device in @Applies under WMBusDeviceTask, set up
 * only through constants passed to WarningRuleOneBitComparison in the order bit, value, key name,
 * warning key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownZennerDevice;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = { KnownZennerDevice.MINOMESS_MICRO.class }, tasks = { WMBusDeviceTask.class })
public final class WarningRuleZriMicroAbnormalCondition extends WarningRuleOneBitComparison {
	// This is bit 1 of Status-0-0-0-0, with mask 0x02; sibling rules read bits 2, 5, 6 and 7 of
	// the same record.
	public static final int MY_BIT = 1;
	public static final int MY_VALUE = 1;
	public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

	public static final String DEFAULT_STR = "Abnormal condition";
	@TranslationKey(DEFAULT_STR)
	public static final String WARNING_STR_KEY = "abnormalconditionwarning";

	public WarningRuleZriMicroAbnormalCondition() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
	}
}
