/*
 * Defines a warning rule registered for SUPERCOM_327 under WMBusDeviceTask that never reports
 * anything, has no name and watches no M-Bus keys.
 */
package com.prividex.tasks.wMBus;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.rules.MbusRecordWarningRule;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;

import java.util.Map;

@Applies(devices=KnownPrividexWMBusDevice.SUPERCOM_327.class, tasks=WMBusDeviceTask.class, document=false)
public final class EmptyRuleWMBusMessage extends MbusRecordWarningRule
{

    @Override
    public boolean evaluate(IMbusRecord mbusRecord, Map<String, DeviceOption<?>> options)
    {
        // Ignores both the record and the options and always returns false.
        return false;
    }

    @Override
    public String getName()
    {
        // Returns null rather than a name string, so callers receive no display name.
        return null;
    }

	@Override
	public IMbusKey[] getRuleMbusKeys() {
		// A new zero-length array on each call; the rule depends on no record keys.
		return new IMbusKey[] {};
	}

}
