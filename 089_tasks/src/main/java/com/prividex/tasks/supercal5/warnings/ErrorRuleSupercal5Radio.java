/*
 * Defines an error rule for Supercal 5 read tasks on bit 15 of ManufacturerErrorFlags-0-0-0-0. Its
 * constructor passes that bit, the expected value 1, the key name and one translation key to the
 * one-bit comparison superclass.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.ErrorRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

/**
 * Bound to ReadSc5Task, unlike the write and clone tasks used by the other Supercal 5 error rules.
 */
@Applies(tasks = ReadSc5Task.class, devices = SUPERCAL_5.class)
public final class ErrorRuleSupercal5Radio extends ErrorRuleOneBitComparison {

    public static final int MY_BIT = 15;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "Radio error";
    @TranslationKey(DEFAULT_STR)
    public static final String RADIOERROR_STR = "radioerror";

    public ErrorRuleSupercal5Radio() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, RADIOERROR_STR);
    }

}
