/*
 * Defines a warning rule for a power supply that delivers no power, read from one bit of the
 * ErrorFlags-0-0-0-0 record. The constructor hands the bit index, the expected value, the record
 * key and three translation keys to WarningRuleOneBitComparison, and getRuleSeverity gives the
 * device error severity.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;

@Applies(devices = {SUPERLINK_C.class}, tasks = {SuperlinkCReadFrame.class})
public final class WarningRuleSuperlinkCPowerCut extends WarningRuleOneBitComparison {

    // Bit 1 of ErrorFlags-0-0-0-0, whose bit 14 the invalid time rule tests; bit 1 of
    // DeviceSpecificValue3-1-0-0-0 belongs to the insufficient support rule instead.
    public static final int MY_BIT = 1;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    // Found by name when the class loads; valueOf throws IllegalArgumentException for an unknown
    // name.
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
    public static final String DEFAULT_STR = "Power cut";
    @TranslationKey("Power cut")
    public static final String MAINPOWERCUTERROR_STR = "slc_powercuterror";
    public static final String DEFAULT_DESCRIPTION = "Power supply does not deliver power to the device";
    @TranslationKey("Power supply does not deliver power to the device")
    public static final String MAINPOWERCUTERROR_DESCRIPTION = "slc_powercutdescription";
    public static final String DEFAULT_RESOLUTION = "The power supply has an issue, please check the cable connections and the power supply itself.";
    @TranslationKey("The power supply has an issue, please check the cable connections and the power supply itself.")
    public static final String MAINPOWERCUTERROR_RESOLUTION = "slc_powercutresolution";

    public WarningRuleSuperlinkCPowerCut() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, MAINPOWERCUTERROR_STR,
                MAINPOWERCUTERROR_DESCRIPTION, MAINPOWERCUTERROR_RESOLUTION);
    }

    protected TaskWarning.Severity getRuleSeverity() {
        return MY_SEVERITY;
    }
}
