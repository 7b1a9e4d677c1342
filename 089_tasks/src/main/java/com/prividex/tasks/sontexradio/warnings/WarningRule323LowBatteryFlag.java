/*
 * Single-bit warning for SUPERCOM_323 and SUPERCOM_327 devices read by WMBusDeviceTask or
 * Read323Task. It hands bit 18, expected value 1, the manufacturer error flag record name and the
 * UI key "lowbattery" to WarningRuleOneBitComparison.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;
import com.prividex.tasks.sontexradio.Read323Task;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = {KnownPrividexDevice.SUPERCOM_323.class, KnownPrividexWMBusDevice.SUPERCOM_327.class},
			tasks = {WMBusDeviceTask.class, Read323Task.class})
public final class WarningRule323LowBatteryFlag extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 18;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-1-0-0-0";

    // Not passed to the constructor; only the UI key below is.
    public static final String DEFAULT_STR = "Battery low";

    public static final String KEY_LOWBATTERY_STR = "lowbattery";

	public WarningRule323LowBatteryFlag() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_LOWBATTERY_STR);
	}
	
}
