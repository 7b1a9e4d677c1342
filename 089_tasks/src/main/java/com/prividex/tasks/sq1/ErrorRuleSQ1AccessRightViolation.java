/*
 * Declares the SQ1 access-rights error rule for SQ1WriteRecords tasks. It passes bit 0x03,
 * expected value 0x01, the shared ErrorFlags key and a lowercase identifier to
 * ErrorRuleOneBitComparison, which holds the comparison logic.
 */
package com.prividex.tasks.sq1;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.ErrorRuleOneBitComparison;

@Applies(devices = SQ1.class, tasks = { SQ1WriteRecords.class } )
public final class ErrorRuleSQ1AccessRightViolation extends ErrorRuleOneBitComparison{

    public static final int MY_BIT = 0x03;
    public static final int MY_VALUE = 0x01;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
    public static final String DEFAULT_STR = "Accessrights violation";
    public static final String ACCESSRIGHTVIOLATION_STR ="accessrightviolation";

    public ErrorRuleSQ1AccessRightViolation(){
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, ACCESSRIGHTVIOLATION_STR);
    }
}
