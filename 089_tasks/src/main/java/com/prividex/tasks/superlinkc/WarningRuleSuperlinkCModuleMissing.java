/*
 * Defines a warning rule for a device with no module installed, taken from the lowest bit of
 * DeviceSpecificValue3-1-0-0-0. Its constructor gives WarningRuleOneBitComparison the bit index,
 * the expected value, the record key and the translation keys for title, description and
 * resolution. getRuleSeverity reports device error.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;

/**
 * Listed for the SUPERLINK_C device and the SuperlinkCReadFrame task, like the other Superlink C
 * rules.
 */
@Applies(devices = {SUPERLINK_C.class}, tasks = {SuperlinkCReadFrame.class})
public final class WarningRuleSuperlinkCModuleMissing extends WarningRuleOneBitComparison {

    // Raised when bit 0 of the record equals 1; other Superlink C rules test other bits of the
    // same key.
    public static final int MY_BIT = 0;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "DeviceSpecificValue3-1-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    // valueOf needs the exact constant name; a mismatch throws IllegalArgumentException when the
    // class is initialised.
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
    public static final String DEFAULT_STR = "Module missing";
    @TranslationKey("Module missing")
    public static final String MODULEMISSING_STR = "slc_modulemissing";
    public static final String DEFAULT_DESCRIPTION = "There is no module installed on the device";
    @TranslationKey("There is no module installed on the device")
    public static final String MODULEMISSING_DESCRIPTION = "slc_modulemissingdescription";
    public static final String DEFAULT_RESOLUTION = "Install module to the device";
    @TranslationKey("Install module to the device")
    public static final String MODULEMISSING_RESOLUTION = "slc_modulemissingresolution";

    public WarningRuleSuperlinkCModuleMissing() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, MODULEMISSING_STR,
                MODULEMISSING_DESCRIPTION, MODULEMISSING_RESOLUTION);
    }

    protected TaskWarning.Severity getRuleSeverity() {
        return MY_SEVERITY;
    }
}
