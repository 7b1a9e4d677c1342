/*
 * Defines an electronic-error rule for the 556 device under Read556Task. It gives the electronic
 * base class a four-bit mask over ErrorFlags-0-0-0-0 instead of a single bit and an expected
 * value.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read556Task;

@Applies(
    devices = KnownPrividexDevice.PRIVIDEX_556.class, tasks = Read556Task.class
)
public final class WarningRule556Electronic extends WarningRuleBaseElectronic {

    /**
     * Covers bits 10 to 13: 1024 + 2048 + 4096 + 8192 = 15360 (0x3C00). A flags value of 0x0400
     * shares bit 10 with this mask, while 0x0200 ANDs with it to zero.
     */
    public static final int MY_MASK = (1 << 10) | (1 << 11) | (1 << 12) | (1 << 13);
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "Electronic Error";
    public static final String DEFAULT_DESCRIPTION = "The device electronics has error condition.";
    public static final String DEFAULT_RESOLUTION = "Please check the device and eventually replace it if necessary.";

    public WarningRule556Electronic() {
        super(MY_MASK, MY_MBUS_KEY_NAME);
    }
}
