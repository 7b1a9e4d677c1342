/*
 * Defines an error rule for Supercal 5 write and clone tasks tied to bit 20 of
 * ManufacturerErrorFlags-0-0-0-0. The constructor forwards the bit, the expected value 1, the key
 * name and a single translation key to the one-bit comparison superclass.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.ErrorRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;
import com.prividex.tasks.supercal5.Supercal5Clone;
import com.prividex.tasks.supercal5.Supercal5WriteRecords;

@Applies(tasks = {Supercal5WriteRecords.class, Supercal5Clone.class}, devices = SUPERCAL_5.class)
public final class ErrorRuleSupercal5BadRecordSize extends ErrorRuleOneBitComparison {

    public static final int MY_BIT = 20;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "Bad record size";
    // Links the key below to DEFAULT_STR as its default wording.
    @TranslationKey(DEFAULT_STR)
    public static final String BADRECORDSIZE_STR = "badrecordsize";

    public ErrorRuleSupercal5BadRecordSize() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, BADRECORDSIZE_STR);
    }

}
