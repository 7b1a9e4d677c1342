/*
 * Defines a warning rule for a defective SIM card, read from one bit of
 * DeviceSpecificValue3-1-0-0-0. The constructor passes the bit index, the expected value, the
 * record key and three translation keys to WarningRuleOneBitComparison, and getRuleSeverity
 * supplies the device error severity.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;

/**
 * The annotation names SUPERLINK_C as the device and SuperlinkCReadFrame as the task for this
 * rule.
 */
@Applies(devices = {SUPERLINK_C.class}, tasks = {SuperlinkCReadFrame.class})
public final class WarningRuleSuperlinkCSimCardDefective extends WarningRuleOneBitComparison {

    // Bit 9 of the same record that the module rules test at bits 0 to 2; it is raised when the
    // bit is 1.
    public static final int MY_BIT = 9;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "DeviceSpecificValue3-1-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    // valueOf runs at class initialisation and throws IllegalArgumentException if the name matches
    // no Severity constant.
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
    public static final String DEFAULT_STR = "SIM card is defective";
    @TranslationKey("SIM card is defective")
    public static final String SIMDEFECTIVE_STR = "slc_simdefective";
    public static final String DEFAULT_DESCRIPTION = "There is no SIM card installed on the device";
    @TranslationKey("There is no SIM card installed on the device")
    public static final String SIMDEFECTIVE_DESCRIPTION = "slc_simdefectivedescription";
    public static final String DEFAULT_RESOLUTION = "Install SIM card to the device";
    @TranslationKey("Install SIM card to the device")
    public static final String SIMDEFECTIVE_RESOLUTION = "slc_simdefectiveresolution";

    public WarningRuleSuperlinkCSimCardDefective() {
        // The superclass receives translation keys, not the DEFAULT_ texts.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, SIMDEFECTIVE_STR,
                SIMDEFECTIVE_DESCRIPTION, SIMDEFECTIVE_RESOLUTION);
    }

    protected TaskWarning.Severity getRuleSeverity() {
        return MY_SEVERITY;
    }
}
