/*
 * Single-bit warning for SUPERCOM_323 and SUPERCOM_327 devices read by WMBusDeviceTask or
 * Read323Task. It hands bit 30, expected value 0, the manufacturer error flag record name and the
 * UI key "head2radio" to WarningRuleOneBitComparison, and reports its result at DEVICE_ERROR
 * severity.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;
import com.prividex.tasks.sontexradio.Read323Task;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = {KnownPrividexDevice.SUPERCOM_323.class, KnownPrividexWMBusDevice.SUPERCOM_327.class},
			tasks = {WMBusDeviceTask.class, Read323Task.class})
public final class WarningRule323Head2RadioComm extends WarningRuleOneBitComparison {

	protected static final String DEFAULT_STR = "Head to radio communication fault";

	public static final String KEY_HEAD2RADIO_STR = "head2radio";

    // Bit number within the flag record's value, paired with MY_VALUE as the state being tested.
    protected static final int MY_BIT = 30;
    protected static final int MY_VALUE = 0;
    protected static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-1-0-0-0";

	public WarningRule323Head2RadioComm() {
		super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_HEAD2RADIO_STR);
	}

	protected TaskWarning.Severity getRuleSeverity() {
		return TaskWarning.Severity.DEVICE_ERROR;
	}
	
}
