/*
 * Defines a flow rule for the 7x9 device under both WMBusDeviceTask and Read7x9Task. It checks bit
 * 5 of Status-0-0-0-0 against 1.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.supercal7x9.Read7x9Task;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(
    devices = KnownPrividexDevice.SUPERCAL_7x9.class, tasks = {WMBusDeviceTask.class, Read7x9Task.class}
)
public final class WarningRule739Flow extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 5;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

    public WarningRule739Flow() {
        // Reuses the 531 flow key, as the 539 flow rule does. That rule also reads bit 5 of a
        // Status-0-0-0-0 record.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WarningRule531Flow.WARNING_STR_KEY);
    }
}
