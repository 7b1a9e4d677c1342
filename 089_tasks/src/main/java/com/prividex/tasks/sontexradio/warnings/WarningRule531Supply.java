/*
 * Defines a supply-error rule for the 531 device under Read531Task. It passes the one-bit
 * comparison base the bit, the expected value, the record key and the supplyerror message key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read531Task;

@Applies(
    devices = KnownPrividexDevice.SUPERCAL_531.class, tasks = Read531Task.class
)
public final class WarningRule531Supply extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 7;
    public static final int MY_VALUE = 1;
    /**
     * The 531 flow and temperature rules use this same record key, and each rule reads different
     * bits of one flags value.
     */
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "Supply Error";
    @TranslationKey(DEFAULT_STR)
    public static final String WARNING_STR_KEY = "supplyerror";

    /**
     * Raises the warning when bit 7 of the ErrorFlags record equals 1.
     */
    public WarningRule531Supply() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
    }
}
