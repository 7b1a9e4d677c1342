/*
 * Defines a warning rule for Supercal 5 read tasks on bit 10 of ManufacturerErrorFlags-0-0-0-0,
 * with translation keys for title, description and resolution. The constructor passes them to the
 * one-bit comparison superclass, and the override returns DEVICE_ERROR as the rule's severity.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(tasks = ReadSc5Task.class, devices = SUPERCAL_5.class)
public final class WarningRuleSupercal5CaseOpen extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 10;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    /**
     * valueOf throws IllegalArgumentException during class initialisation if DEVICE_ERROR is not a
     * Severity constant.
     */
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);

    public static final String DEFAULT_STR = "Case open";
    @TranslationKey(DEFAULT_STR)
    public static final String CASEOPENERROR_STR = "caseopenerror";
    public static final String DEFAULT_DESCRIPTION = "The Supercal 5 case is open.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String CASEOPEN_DESCRIPTION = "caseopendescription";
    public static final String DEFAULT_RESOLUTION = "Close the case";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String CASEOPEN_RESOLUTION = "caseopenresolution";

    public WarningRuleSupercal5CaseOpen() {
        // The keys are passed in the order title, description, resolution.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, CASEOPENERROR_STR, CASEOPEN_DESCRIPTION, CASEOPEN_RESOLUTION);
    }

    @Override
    protected TaskWarning.Severity getRuleSeverity() {
        // Every instance reports this fixed severity, set through the override, not the
        // constructor.
        return MY_SEVERITY;
    }

}
