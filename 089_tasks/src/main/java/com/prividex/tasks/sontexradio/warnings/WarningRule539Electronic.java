/*
 * Defines an electronic-error rule for the 539 device under Read539Task. It checks bit 7 of the
 * Status-0-0-0-0 record against 1.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read539Task;

@Applies(
    devices = KnownPrividexDevice.SUPERCAL_539.class, tasks = Read539Task.class
)
public final class WarningRule539Electronic extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 7;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

    public WarningRule539Electronic() {
        // The message key is passed inline as a literal, and no TranslationKey default text is
        // declared beside it.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, "electronicerror");
    }
}
