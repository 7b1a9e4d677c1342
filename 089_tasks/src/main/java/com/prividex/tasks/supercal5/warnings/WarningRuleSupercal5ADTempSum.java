/*
 * Defines a warning rule for Supercal 5 read tasks on bit 8 of ManufacturerErrorFlags-0-0-0-0,
 * with translation keys for title, description and resolution. The constructor passes these to the
 * one-bit comparison superclass, and the override reports DEVICE_ERROR. The description speaks of
 * detailed errors, but this rule reads only bit 8 itself and does not combine bits 0 to 3.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(tasks = ReadSc5Task.class, devices = SUPERCAL_5.class)
public final class WarningRuleSupercal5ADTempSum extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 8;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    /**
     * valueOf throws IllegalArgumentException when the class initialises if no Severity constant
     * is named DEVICE_ERROR.
     */
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);

    public static final String DEFAULT_STR = "Temperature or A/D";
    @TranslationKey(DEFAULT_STR)
    public static final String ADTEMPSUMERROR_STR = "adtempsumerror";
    /**
     * Built from two literals joined by +, so it is still a compile-time constant and can serve as
     * the annotation value below.
     */
    public static final String DEFAULT_DESCRIPTION = "Error affecting temperature measurements. At least one of the "
            + "detailed temperature or A/D errors detected";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String ADTEMPSUM_DESCRIPTION = "adtempsumdescription";
    public static final String DEFAULT_RESOLUTION = "Check detailed temperature and/or sensonr errors";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String ADTEMPSUM_RESOLUTION = "adtempsumresolution";

    public WarningRuleSupercal5ADTempSum() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, ADTEMPSUMERROR_STR, ADTEMPSUM_DESCRIPTION, ADTEMPSUM_RESOLUTION);
    }

    @Override
    protected TaskWarning.Severity getRuleSeverity() {
        // The severity comes from this override, so every instance reports DEVICE_ERROR.
        return MY_SEVERITY;
    }

}
