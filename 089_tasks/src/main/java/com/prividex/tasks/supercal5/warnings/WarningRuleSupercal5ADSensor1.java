/*
 * Defines a warning rule for Supercal 5 read tasks on bit 2 of ManufacturerErrorFlags-0-0-0-0,
 * carrying translation keys for title, description and resolution. The constructor passes them to
 * the one-bit comparison superclass, and the override reports DEVICE_ERROR. The description and
 * resolution keys are public because the bit 3 rule reuses them, so any edit here changes both
 * rules.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(tasks = ReadSc5Task.class, devices = SUPERCAL_5.class)
public final class WarningRuleSupercal5ADSensor1 extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 2;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    /**
     * valueOf throws IllegalArgumentException during class initialisation if DEVICE_ERROR is not a
     * Severity constant.
     */
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);

    public static final String DEFAULT_STR = "AD sensor 1";
    @TranslationKey(DEFAULT_STR)
    public static final String ADSENSOR1ERROR_STR = "adsensor1error";
    public static final String DEFAULT_DESCRIPTION = "A cable of the temperature sensor is connected but its value cannot be read out.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String ADSENSOR_DESCRIPTION = "adsensordescription";
    public static final String DEFAULT_RESOLUTION = "Cross the probes, if the error moves to other sensor, the pobe is defective or it is not the correct type.";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String ADSENSOR_RESOLUTION = "adsensorresolution";

    public WarningRuleSupercal5ADSensor1() {
        // The keys are passed as title, description, resolution.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, ADSENSOR1ERROR_STR, ADSENSOR_DESCRIPTION, ADSENSOR_RESOLUTION);
    }

    @Override
    protected TaskWarning.Severity getRuleSeverity() {
        // Every instance reports this one severity, set through the override, not the constructor.
        return MY_SEVERITY;
    }

}
