/*
 * Defines a warning rule for Supercal 5 read tasks on bit 1 of ManufacturerErrorFlags-0-0-0-0. It
 * has its own title key, but the constructor borrows the description and resolution keys from
 * WarningRuleSupercal5ADRef1, and the override reports DEVICE_ERROR.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(tasks = ReadSc5Task.class, devices = SUPERCAL_5.class)
public final class WarningRuleSupercal5ADRef2 extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 1;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);

    public static final String DEFAULT_STR = "AD reference 2";
    @TranslationKey(DEFAULT_STR)
    public static final String ADREF2ERROR_STR = "adref2error";
    /**
     * These defaults carry no translation key and are not passed on; the constructor uses the keys
     * declared in WarningRuleSupercal5ADRef1 instead.
     */
    public static final String DEFAULT_DESCRIPTION = "A cable of the temperature sensor is interrupted or not connected.";
    public static final String DEFAULT_RESOLUTION = "Check if the sensor probe is connected. If yes, the sensor probe is defective";

    public WarningRuleSupercal5ADRef2() {
        // Reusing WarningRuleSupercal5ADRef1's keys keeps both reference rules on one description
        // and resolution.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, ADREF2ERROR_STR,
              WarningRuleSupercal5ADRef1.ADREF_DESCRIPTION, WarningRuleSupercal5ADRef1.ADREF_RESOLUTION);
    }

    @Override
    protected TaskWarning.Severity getRuleSeverity() {
        // Returns the DEVICE_ERROR constant resolved when the class initialised.
        return MY_SEVERITY;
    }

}
