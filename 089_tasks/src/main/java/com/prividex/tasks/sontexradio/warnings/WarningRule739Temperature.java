/*
 * A one-bit warning rule for the SUPERCAL_7x9 device in the two named tasks. It reads the given
 * bit of the Status record and uses the 531 rule's message key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.supercal7x9.Read7x9Task;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * The 7x9 temperature error, read from the same Status bit as the 539 and with the 531 message.
 */
@Applies(
    devices = KnownPrividexDevice.SUPERCAL_7x9.class, tasks = {WMBusDeviceTask.class, Read7x9Task.class}
)
public final class WarningRule739Temperature extends WarningRuleOneBitComparison {

    // The bit position in the Status record that is checked.
    public static final int MY_BIT = 6;
    // The bit value that raises the warning.
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

    public WarningRule739Temperature() {
        // Passes the bit, the value, the record key name and the 531 message key to the one-bit
        // comparison base.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WarningRule531Temperature.TEMP531_STR_KEY);
    }
}
