/*
 * Defines a temperature rule for the 556 device that watches two separate bits of
 * ErrorFlags-0-0-0-0. It reuses the 531 temperature message key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read556Task;

@Applies(
    devices = KnownPrividexDevice.PRIVIDEX_556.class, tasks = Read556Task.class
)
public final class WarningRule556Temperature extends WarningRuleAnyBitSet {

    /**
     * Covers bits 9 and 14: 512 + 16384 = 16896 (0x4200). A value with either bit set ANDs with
     * this mask to a nonzero result.
     */
    public static final int MY_MASK = (1 << 9) | (1 << 14);
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    public WarningRule556Temperature() {
        super(MY_MASK, MY_MBUS_KEY_NAME, WarningRule531Temperature.TEMP531_STR_KEY);
    }
}
