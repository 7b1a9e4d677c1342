/*
 * Defines a warning rule for Supercal 5 read tasks on bit 0 of ManufacturerErrorFlags-0-0-0-0,
 * with translation keys for title, description and resolution. The constructor passes these to the
 * one-bit comparison superclass, and the overridden hook reports DEVICE_ERROR. The description and
 * resolution keys are public because the bit 1 rule reuses them, so editing them changes both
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
public final class WarningRuleSupercal5ADRef1 extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 0;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
    public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
    /**
     * valueOf runs when the class initialises and throws IllegalArgumentException if no Severity
     * constant is named DEVICE_ERROR.
     */
    public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);

    public static final String DEFAULT_STR = "A/D reference 1";
    @TranslationKey(DEFAULT_STR)
    public static final String ADREF1ERROR_STR = "adref1error";
    public static final String DEFAULT_DESCRIPTION = "A cable of the temperature sensor is interrupted or not connected.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String ADREF_DESCRIPTION = "adrefdescription";
    public static final String DEFAULT_RESOLUTION = "Check if the sensor probe is connected. If yes, the sensor probe is defective";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String ADREF_RESOLUTION = "adrefresolution";

    public WarningRuleSupercal5ADRef1() {
        // The three keys are passed in the order title, description, resolution.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, ADREF1ERROR_STR, ADREF_DESCRIPTION, ADREF_RESOLUTION);
    }

    @Override
    protected TaskWarning.Severity getRuleSeverity() {
        // The severity is supplied through this override, not the constructor, so every instance
        // reports the same DEVICE_ERROR value.
        return MY_SEVERITY;
    }

}
