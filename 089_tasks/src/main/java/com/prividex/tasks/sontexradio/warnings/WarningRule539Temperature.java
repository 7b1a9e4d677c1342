/*
 * Defines a temperature rule for the 539 device. It checks the single bit 6 of Status-0-0-0-0
 * against 1, where the 531 variant reads a two-bit field.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read539Task;

@Applies(
        devices = KnownPrividexDevice.SUPERCAL_539.class, tasks = Read539Task.class
)
public final class WarningRule539Temperature extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 6;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

    public WarningRule539Temperature() {
        // Reuses the 531 temperature message key.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WarningRule531Temperature.TEMP531_STR_KEY);
    }

}
