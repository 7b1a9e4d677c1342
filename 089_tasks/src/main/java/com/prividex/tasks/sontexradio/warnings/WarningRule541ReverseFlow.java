/*
 * Defines a reverse-flow rule for the 541 device under Read541Task. It checks bit 11 of
 * ErrorFlags-0-0-0-0 against 1 and labels the warning with the reverseflow key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read541Task;

@Applies(
    devices = KnownPrividexDevice.SUPERCOM_541.class, tasks = Read541Task.class
)
public final class WarningRule541ReverseFlow extends WarningRuleOneBitComparison {

    /**
     * Bit 11 has the mask 2048. The 541 fraud rules read bits 8 and 10 of the same record, so one
     * flags value feeds all three rules.
     */
    public static final int MY_BIT = 11;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "Reverse flow";
    @TranslationKey(DEFAULT_STR)
    public static final String WARNING_STR_KEY = "reverseflow";

    public WarningRule541ReverseFlow() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
    }
}
