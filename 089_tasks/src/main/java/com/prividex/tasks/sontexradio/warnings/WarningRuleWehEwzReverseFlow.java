/*
 * Raises a reverse-flow warning when bit 7 of the Status-0-0-0-0 record is set. The option it
 * checks, warnIfReverseFlow, differs from the name getName returns, so switching the warning off
 * uses a different key from the one that identifies it.
 */
package com.prividex.tasks.sontexradio.warnings;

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
public final class WarningRuleWehEwzReverseFlow extends MbusRecordWarningRule {

	public static final String REVERSEFLOW = "reverseflowwarning";
	public static final String WARN_IF_REVERSE_FLOW_STR = "warnIfReverseFlow";
	private static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";
	private static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

	@Override
	public boolean evaluate(IMbusRecord record, Map<String, DeviceOption<?>> options) {
		if (isOptionDisabled(options, WARN_IF_REVERSE_FLOW_STR))
			return false;

		// Masking with 0x80 leaves either 0 or 128 in the long, so > 0 means bit 7 is set. For
		// example, 0x85 gives 128 and true, while 0x7F gives 0 and false.
		return record.getKey().equals(MY_MBUS_KEY) && (record.getValueAsLong() & 0x80) > 0;
	}

	@Override
	public String getName() {
		return REVERSEFLOW;
	}

	@Override
	public IMbusKey[] getRuleMbusKeys() {
		return new IMbusKey[] { MY_MBUS_KEY };
	}

}
