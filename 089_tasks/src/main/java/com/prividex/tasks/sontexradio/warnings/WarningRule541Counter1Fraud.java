/*
 * Defines a counter 1 fraud rule for the 541 device under Read541Task. It checks bit 8 of
 * ErrorFlags-0-0-0-0 against 1 and labels the warning with the counter1fraud key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read541Task;

@Applies(devices = KnownPrividexDevice.SUPERCOM_541.class, tasks = Read541Task.class)
public final class WarningRule541Counter1Fraud extends WarningRuleOneBitComparison {

    /**
     * Bit 8 lies above the low byte, so the flags value must be at least 16 bits wide for this bit
     * to exist.
     */
    public static final int MY_BIT = 8;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "Counter 1 fraud";
    @TranslationKey(DEFAULT_STR)
    public static final String WARNING_STR_KEY = "counter1fraud";

    public WarningRule541Counter1Fraud() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
    }
}
