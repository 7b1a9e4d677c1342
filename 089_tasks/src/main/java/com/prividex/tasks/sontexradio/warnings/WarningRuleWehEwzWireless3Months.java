/*
 * Raises a warning when bit 4 of a status record is set, unless warnIfWirelessLessThan3Months is
 * disabled. It advertises MY_MBUS_KEY through getRuleMbusKeys, but evaluate matches on the key
 * name alone.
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
public final class WarningRuleWehEwzWireless3Months extends MbusRecordWarningRule {

	private static final String WIRELESS3MONTHS = "wireless3monthswarning";
	public static final String WARN_IF_WIRELESS_3_MONTHS_STR = "warnIfWirelessLessThan3Months";
	private static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";
	private static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

	@Override
	public boolean evaluate(IMbusRecord record, Map<String, DeviceOption<?>> options) {
		if (isOptionDisabled(options, WARN_IF_WIRELESS_3_MONTHS_STR))
			return false;

		// Compares only the key's name with "Status" rather than comparing the whole key with
		// MY_MBUS_KEY as the sibling rules do. 0x10 isolates bit 4; for example, 0x18 gives 16 and
		// true, while 0x0F gives 0.
		return record.getKey().getName().equals("Status") && (record.getValueAsLong() & 0x10) > 0;
	}

	@Override
	public String getName() {
		return WIRELESS3MONTHS;
	}

	@Override
	public IMbusKey[] getRuleMbusKeys() {
		return new IMbusKey[] { MY_MBUS_KEY };
	}

}
