/*
 * Defines a fixed error rule for the SupercomW1 and SupercomW2 device classes during the
 * W1WriteRecords task, built entirely by handing constants to ErrorRuleOneBitComparison through a
 * no-argument constructor.
 */
package com.prividex.tasks.supercomw1.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.ErrorRuleOneBitComparison;
import com.prividex.tasks.supercomw1.SupercomW1;
import com.prividex.tasks.supercomw1.W1WriteRecords;
import com.prividex.tasks.supercomw2.SupercomW2;

/**
 * Rule for creating an error for the SupercomW1 device if the access right violation bit is set in the error flags.
 */
@Applies(
        devices = {SupercomW1.class, SupercomW2.class},
        tasks = W1WriteRecords.class
)
public final class ErrorRuleSupercomW1AccessRightViolation extends ErrorRuleOneBitComparison {

    // Bit position passed first to the superclass; the other rules in this package that read the
    // same ErrorFlags key use bits 7, 8 and 9, so this one stays distinct from them.
    public static final int MY_BIT = 3;

    public static final int MY_VALUE = 1;

    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "Access right violation";

    // Translation key passed as the title argument; DEFAULT_STR holds the English text and is not
    // passed to the superclass.
    public static final String ACCESSRIGHTVIOLATION_STR = "alert_accessrightviolation";


    public static final String DEFAULT_DESCRIPTION = "The current access level does not allow change of the values";

    public static final String ACCESSRIGHTVIOLATION_DESCRIPTION = "alert_accessviolation_description";


    public static final String DEFAULT_RESOLUTION = "Check the configured installer password";

    public static final String ACCESSRIGHTVIOLATION_RESOLUTION = "alert_accessviolation_resolution";


    // Arguments follow the superclass order: bit, value, key, title, description, resolution.
    // Swapping two of the String keys still compiles but shows the wrong text.
    public ErrorRuleSupercomW1AccessRightViolation() {
        super(
                MY_BIT,
                MY_VALUE,
                MY_MBUS_KEY_NAME,
                ACCESSRIGHTVIOLATION_STR,
                ACCESSRIGHTVIOLATION_DESCRIPTION,
                ACCESSRIGHTVIOLATION_RESOLUTION
        );
    }

}
