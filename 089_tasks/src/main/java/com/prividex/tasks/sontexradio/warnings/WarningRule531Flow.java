/*
 * Defines a flow-error rule for the 531 device under Read531Task. It checks bit 2 of the
 * ErrorFlags-0-0-0-0 record against 1 and labels the warning with the flowerror message key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read531Task;

@Applies(
    devices = KnownPrividexDevice.SUPERCAL_531.class, tasks = Read531Task.class
)
public final class WarningRule531Flow extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 2;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "Flow Error";
    /**
     * The 539 and 7x9 flow rules pass this same key, so renaming it changes their message too.
     */
    @TranslationKey(DEFAULT_STR)
    public static final String WARNING_STR_KEY = "flowerror";

    public WarningRule531Flow() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
    }
}
