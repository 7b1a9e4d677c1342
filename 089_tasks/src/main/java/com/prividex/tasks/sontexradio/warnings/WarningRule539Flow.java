/*
 * Defines a flow rule for the 539 device. It reads bit 5 of the Status-0-0-0-0 record, not the
 * ErrorFlags record that the 531 flow rule uses.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read539Task;

@Applies(
        devices = KnownPrividexDevice.SUPERCAL_539.class, tasks = Read539Task.class
)
public final class WarningRule539Flow extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 5;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

    public WarningRule539Flow() {
        // Borrows the 531 flow key, so both devices show the same flow-error message.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WarningRule531Flow.WARNING_STR_KEY);
    }
}
