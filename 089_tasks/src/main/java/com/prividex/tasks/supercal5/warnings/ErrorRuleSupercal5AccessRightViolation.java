/*
 * Defines an error rule for Supercal 5 write and clone tasks that watches bit 19 of the
 * ManufacturerErrorFlags-0-0-0-0 value. Every setting is a compile-time constant, and the
 * constructor hands the bit, the expected value 1, the key name and three translation keys (title,
 * description, resolution) to the one-bit comparison superclass.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.ErrorRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;
import com.prividex.tasks.supercal5.Supercal5Clone;
import com.prividex.tasks.supercal5.Supercal5WriteRecords;

@Applies(tasks = {Supercal5WriteRecords.class, Supercal5Clone.class}, devices = SUPERCAL_5.class)
public final class ErrorRuleSupercal5AccessRightViolation extends ErrorRuleOneBitComparison {

    public static final int MY_BIT = 19;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
    public static final String MY_SEVERITY_NAME = "ERROR";
    // Severity.valueOf throws IllegalArgumentException while the class initialises if no Severity
    // constant is named ERROR, so MY_SEVERITY_NAME must match the enum exactly.
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);

    public static final String ACCESSRIGHTVIOLATION_STR = "alert_accessrightviolation";
    public static final String DEFAULT_STR = "Access right violation";
    public static final String ACCESSRIGHTVIOLATION_DESCRIPTION = "alert_accessviolation_description";
    public static final String DEFAULT_DESCRIPTION = "The current access level does not allow change of the values";
    public static final String ACCESSRIGHTVIOLATION_RESOLUTION = "alert_accessviolation_resolution";
    public static final String DEFAULT_RESOLUTION = "Check the configured installer password";

    public ErrorRuleSupercal5AccessRightViolation() {
        // Only the key strings are passed on; the DEFAULT_ texts stay as constants in this class.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, ACCESSRIGHTVIOLATION_STR, ACCESSRIGHTVIOLATION_DESCRIPTION, ACCESSRIGHTVIOLATION_RESOLUTION);
    }

}
