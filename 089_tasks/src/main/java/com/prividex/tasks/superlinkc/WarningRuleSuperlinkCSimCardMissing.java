package com.prividex.tasks.superlinkc;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;

/**
 * Adapts the decoding rule for the missing SIM card to a task warning rule.
 * See {@link WarningRuleOneBitComparison} for methods description.
 *
 */
@Applies(devices = SUPERLINK_C.class, tasks = SuperlinkCReadFrame.class)
public final class WarningRuleSuperlinkCSimCardMissing extends WarningRuleOneBitComparison {

    /**
     * Bit index and expected value are passed to the one-bit comparison base class together with
     * the key name; the warning is raised when that bit of the record value equals MY_VALUE.
     */
    public static final int MY_BIT = 8;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "DeviceSpecificValue3-1-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    /**
     * Resolved once at class load; valueOf throws IllegalArgumentException if the name does not
     * match a Severity constant, which would fail class initialization.
     */
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
    public static final String DEFAULT_STR = "SIM card is missing";

    @TranslationKey(DEFAULT_STR)
    public static final String SIMMISSING_STR = "slc_simmissing";

    public static final String DEFAULT_DESCRIPTION = "There is no SIM card installed on the device";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String SIMMISSING_DESCRIPTION = "slc_simmissingdescription";

    public static final String DEFAULT_RESOLUTION = "Install SIM card to the device";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String SIMMISSING_RESOLUTION = "slc_simmissingresolution";
    /**
     * Constructor of a decoding rule for the missing SIM card. The following
     * parameters are initialized:
     * <ul>
     * <li>{@link #MY_BIT}</li>
     * <li>{@link #MY_MBUS_KEY_NAME}</li>
     * <li>{@link #MY_VALUE}</li>
     * </ul>
     *
     */
    public WarningRuleSuperlinkCSimCardMissing() {
        // The translation keys are passed, not the default texts; the defaults only serve as
        // values of the TranslationKey annotations.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, SIMMISSING_STR,
                SIMMISSING_DESCRIPTION, SIMMISSING_RESOLUTION);
    }

    /**
     * Every warning produced by this rule carries the fixed DEVICE_ERROR severity.
     */
    protected TaskWarning.Severity getRuleSeverity() {
        return MY_SEVERITY;
    }

}
