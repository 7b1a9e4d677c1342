/*
 * Defines a warning rule for a device clock that was never set, read from one bit of the
 * ErrorFlags-0-0-0-0 record. The constructor passes the bit index, the expected value, the record
 * key and three translation keys to WarningRuleOneBitComparison, and getRuleSeverity returns the
 * device error severity.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;

@Applies(devices = {SUPERLINK_C.class}, tasks = {SuperlinkCReadFrame.class})
public final class WarningRuleSuperlinkCInvalidTime extends WarningRuleOneBitComparison {

    // Bit 14 with expected value 1; the power cut rule reads bit 1 of the same ErrorFlags record.
    public static final int MY_BIT = 14;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    // Looked up by name at class initialisation; an unknown name throws IllegalArgumentException.
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
    public static final String DEFAULT_STR = "Clock not set";
    @TranslationKey("Clock not set")
    public static final String INVALIDTIME_STR = "slc_invalidtimeclock";
    public static final String DEFAULT_DESCRIPTION = "The time of the internal clock has never been set";
    @TranslationKey("The time of the internal clock has never been set")
    public static final String INVALIDTIME_DESCRIPTION = "slc_invalidtimeclockdescription";
    public static final String DEFAULT_RESOLUTION = "Set the device clock either through Sonexa or with Superprog";
    @TranslationKey("Set the device clock either through Sonexa or with Superprog")
    public static final String INVALIDTIME_RESOLUTION = "slc_invalidtimeclockresolution";

    public WarningRuleSuperlinkCInvalidTime() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, INVALIDTIME_STR,
                INVALIDTIME_DESCRIPTION, INVALIDTIME_RESOLUTION);
    }

    protected TaskWarning.Severity getRuleSeverity() {
        return MY_SEVERITY;
    }
}
