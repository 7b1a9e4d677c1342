/*
 * Defines a fraud rule for the 556 device. It passes bit 8 of ErrorFlags-0-0-0-0 and the expected
 * value 1 to the shared fraud base, and passes no message key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read556Task;

@Applies(
    devices = KnownPrividexDevice.PRIVIDEX_556.class, tasks = Read556Task.class
)
public final class WarningRule556Fraud extends WarningRuleFraudBase {

    /**
     * These are the same bit, value and record as the 58x fraud rule uses.
     */
    public static final int MY_BIT = 8;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    public WarningRule556Fraud() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME);
    }
}
