/*
 * Defines a warning rule that flags an incompatible power supply from one bit of the
 * DeviceSpecificValue3-1-0-0-0 record. The constructor hands the bit index, the expected bit
 * value, the record key and the translation keys for title, description and resolution to
 * WarningRuleOneBitComparison. getRuleSeverity reports the device error severity.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;

@Applies(devices = {SUPERLINK_C.class}, tasks = {SuperlinkCReadFrame.class})
public final class WarningRuleSuperlinkCIncompatiblePowerSupply extends WarningRuleOneBitComparison {

    // Raised when bit 2 of the record equals 1; the module missing rule tests bit 0 of the same
    // key, and the insufficient support rule bit 1.
    public static final int MY_BIT = 2;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "DeviceSpecificValue3-1-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    // Resolved by name when the class is initialised; valueOf throws IllegalArgumentException if
    // the name matches no Severity constant.
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
    // Each DEFAULT_ string holds the same text as the @TranslationKey on the key constant after
    // it; editing one alone leaves them differing.
    public static final String DEFAULT_STR = "Incompatible power supply";
    @TranslationKey("Incompatible power supply")
    public static final String INCOMPATIPLEPS_STR = "slc_incompatibleps";
    public static final String DEFAULT_DESCRIPTION = "There installed module and power supply are not compatible";
    @TranslationKey("There installed module and power supply are not compatible")
    public static final String INCOMPATIPLEPS_DESCRIPTION = "slc_incompatiblepsdescription";
    public static final String DEFAULT_RESOLUTION = "Install a  power supply which is supported by the device module";
    @TranslationKey("Install a  power supply which is supported by the device module")
    public static final String INCOMPATIPLEPS_RESOLUTION = "slc_incompatiblepsrtresolution";

    public WarningRuleSuperlinkCIncompatiblePowerSupply() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, INCOMPATIPLEPS_STR,
                INCOMPATIPLEPS_DESCRIPTION, INCOMPATIPLEPS_RESOLUTION);
    }

    protected TaskWarning.Severity getRuleSeverity() {
        return MY_SEVERITY;
    }
}
