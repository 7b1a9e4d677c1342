/*
 * Defines a warning rule that flags a module the device cannot support, read from one bit of
 * DeviceSpecificValue3-1-0-0-0. The bit index, the expected value, the record key and three
 * translation keys go to WarningRuleOneBitComparison through the constructor, and getRuleSeverity
 * supplies the severity.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;

/**
 * The annotation lists SUPERLINK_C under devices and SuperlinkCReadFrame under tasks for this
 * rule.
 */
@Applies(devices = {SUPERLINK_C.class}, tasks = {SuperlinkCReadFrame.class})
public final class WarningRuleSuperlinkCInsufficentSupport extends WarningRuleOneBitComparison {

    // Raised when bit 1 of the record equals 1; the module missing rule tests bit 0 of the same
    // key, and the incompatible power supply rule bit 2.
    public static final int MY_BIT = 1;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "DeviceSpecificValue3-1-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    // valueOf runs during class initialisation, so a misspelled MY_SEVERITY_NAME fails loading
    // this class with IllegalArgumentException.
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
    // Matches the text of the @TranslationKey on INSUFFICENTSUPPORT_STR; the DESCRIPTION and
    // RESOLUTION pairs below follow the same pattern.
    public static final String DEFAULT_STR = "Insufficent support for module";
    @TranslationKey("Insufficent support for module")
    public static final String INSUFFICENTSUPPORT_STR = "slc_insufficentsupport";
    public static final String DEFAULT_DESCRIPTION = "There installed module is not supported by the device";
    @TranslationKey("There installed module is not supported by the device")
    public static final String INSUFFICENTSUPPORT_DESCRIPTION = "slc_insufficentsupportdescription";
    public static final String DEFAULT_RESOLUTION = "Install supported module or upgrade device/module firmware";
    @TranslationKey("Install supported module or upgrade device/module firmware")
    public static final String INSUFFICENTSUPPORT_RESOLUTION = "slc_insufficentsupportresolution";

    public WarningRuleSuperlinkCInsufficentSupport() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, INSUFFICENTSUPPORT_STR,
                INSUFFICENTSUPPORT_DESCRIPTION, INSUFFICENTSUPPORT_RESOLUTION);
    }

    protected TaskWarning.Severity getRuleSeverity() {
        return MY_SEVERITY;
    }
}
