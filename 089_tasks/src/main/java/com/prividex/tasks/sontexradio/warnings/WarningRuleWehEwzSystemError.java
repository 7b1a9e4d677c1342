/*
 * Raises a system-error warning when bit 3 of the Status-0-0-0-0 record is set, unless the
 * warnIfsystemError option is disabled. That option key differs from the name getName reports, and
 * its lowercase s must match exactly.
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
public final class WarningRuleWehEwzSystemError extends MbusRecordWarningRule {

	private static final String SYSTEM_ERROR = "systemerror";
	public static final String WARN_IF_SYSTEM_ERROR_STR = "warnIfsystemError";
	private static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";
	private static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

	@Override
	public boolean evaluate(IMbusRecord record, Map<String, DeviceOption<?>> options) {
		if (isOptionDisabled(options, WARN_IF_SYSTEM_ERROR_STR))
			return false;

		// The key is checked first, so records with any other key short-circuit without their
		// value being read. 0x08 isolates bit 3; for example, 0x0A gives 8 and true, while 0x07
		// gives 0 and false.
		return record.getKey().equals(MY_MBUS_KEY) && (record.getValueAsLong() & 0x08) > 0;
	}

	@Override
	public String getName() {
		return SYSTEM_ERROR;
	}

	@Override
	public IMbusKey[] getRuleMbusKeys() {
		return new IMbusKey[] { MY_MBUS_KEY };
	}

}
