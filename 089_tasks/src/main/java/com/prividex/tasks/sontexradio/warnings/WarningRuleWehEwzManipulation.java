/*
 * Raises a warning for the devices and task named in @Applies when bit 5 of the Status-0-0-0-0
 * record is set, unless its option is disabled. Unlike the other hand-written rules here, it
 * reuses its warning name as the option key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.MbusRecordWarningRule;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownWehrleDevice;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

import java.util.Map;

@Applies(devices = { KnownWehrleDevice.WEHRLE_EWZ.class,
		KnownWehrleDevice.WEHRLE_FAM.class }, tasks = { WMBusDeviceTask.class })
public final class WarningRuleWehEwzManipulation extends MbusRecordWarningRule {
	private static final String DEFAULT_STR = "Manipulation detected";
	@TranslationKey(DEFAULT_STR)
	public static final String KEY_MANIPULATION_STR = "manipulationwarning";
	private static final int MY_BIT = 5;
	private static final int MY_VALUE = 1;
	private static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";
	private static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

	@Override
	public boolean evaluate(IMbusRecord record, Map<String, DeviceOption<?>> options) {
		if (isOptionDisabled(options, KEY_MANIPULATION_STR))
			return false;

		// Shifts bit 5 down to position 0 and masks with MY_VALUE, which acts as the mask here
		// rather than as a compared value. For example, 0x20 gives 1 and true, while 0x1F gives 0
		// and false.
		return record.getKey().equals(MY_MBUS_KEY) && (((record.getValueAsLong() >> MY_BIT) & MY_VALUE) == 1);
	}

	@Override
	public String getName() {
		return KEY_MANIPULATION_STR;
	}

	@Override
	public IMbusKey[] getRuleMbusKeys() {
		return new IMbusKey[] { MY_MBUS_KEY };
	}

}
