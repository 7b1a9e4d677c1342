/*
 * Defines a counter 2 fraud rule for the 541 device under Read541Task. It checks bit 10 of
 * ErrorFlags-0-0-0-0 against 1 and labels the warning with the counter2fraud key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read541Task;

@Applies(devices = KnownPrividexDevice.SUPERCOM_541.class, tasks = Read541Task.class)
public final class WarningRule541Counter2Fraud extends WarningRuleOneBitComparison {

    /**
     * Bit 10 has the mask 1 << 10 = 1024. A flags value of 1024 or 1025 has this bit set, while
     * 512 does not.
     */
    public static final int MY_BIT = 10;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "Counter 2 fraud";
    @TranslationKey(DEFAULT_STR)
    public static final String WARNING_STR_KEY = "counter2fraud";

    public WarningRule541Counter2Fraud() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
    }
}
