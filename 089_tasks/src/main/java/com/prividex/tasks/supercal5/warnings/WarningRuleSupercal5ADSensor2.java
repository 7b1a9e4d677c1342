/*
 * Defines a warning rule for Supercal 5 read tasks on bit 3 of ManufacturerErrorFlags-0-0-0-0. It
 * has its own title key but takes the description and resolution keys from
 * WarningRuleSupercal5ADSensor1, and the override reports DEVICE_ERROR.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(tasks = ReadSc5Task.class, devices = SUPERCAL_5.class)
public final class WarningRuleSupercal5ADSensor2 extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 3;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);

    public static final String DEFAULT_STR = "AD sensor 2";
    @TranslationKey(DEFAULT_STR)
    public static final String ADSENSOR2ERROR_STR = "adsensor2error";
    /**
     * Neither default has a translation key or reaches the superclass; the constructor passes
     * WarningRuleSupercal5ADSensor1's keys in their place.
     */
    public static final String DEFAULT_DESCRIPTION = "A cable of the temperature sensor is connected but its value cannot be read out.";
    public static final String DEFAULT_RESOLUTION = "Cross the probes, if the error moves to other sensor, the pobe is defective or it is not the correct type.";

    public WarningRuleSupercal5ADSensor2() {
        // Sharing WarningRuleSupercal5ADSensor1's keys keeps both sensor rules on one description
        // and resolution.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, ADSENSOR2ERROR_STR,
              WarningRuleSupercal5ADSensor1.ADSENSOR_DESCRIPTION, WarningRuleSupercal5ADSensor1.ADSENSOR_RESOLUTION);
    }

    @Override
    protected TaskWarning.Severity getRuleSeverity() {
        // Returns the DEVICE_ERROR constant resolved when the class initialised.
        return MY_SEVERITY;
    }

}
