/*
 * Declares the pipe-break warning for the devices in @Applies purely through constants handed to
 * WarningRuleMultiBitComparison, reading the field spanning bits 0 to 1 of the Status-0-0-0-0
 * record.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownWehrleDevice;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = { KnownWehrleDevice.WEHRLE_EWZ.class,
		KnownWehrleDevice.WEHRLE_FAM.class }, tasks = { WMBusDeviceTask.class })
public final class WarningRuleWehEwzPipeBreak extends WarningRuleMultiBitComparison {
	public static final String DEFAULT_STR = "Pipe break";
	@TranslationKey(DEFAULT_STR)
	public static final String KEY_PIPEBREAK_STR = "pipebreakwarning";
	public static final int MY_LSBIT = 0;
	public static final int MY_MSBIT = 1;
	// Binary 11 means both bits 0 and 1 are set, which is the largest value a two-bit field can
	// hold.
	public static final int MY_VALUE = 3;
	public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";
	public static final String MY_COMPARE_TEXT = "is equal to";

	public WarningRuleWehEwzPipeBreak() {
		super(MY_LSBIT, MY_MSBIT, MY_VALUE, MY_COMPARE_TEXT, MY_MBUS_KEY_NAME, KEY_PIPEBREAK_STR);
	}
}
