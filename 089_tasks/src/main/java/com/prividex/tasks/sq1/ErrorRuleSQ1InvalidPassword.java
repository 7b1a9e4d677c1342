/*
 * Declares the SQ1 invalid-password error rule for SQ1WriteRecords tasks. It hands bit 0x06,
 * expected value 0x01, the ErrorFlags key and a lowercase identifier to ErrorRuleOneBitComparison,
 * which does the check.
 */
package com.prividex.tasks.sq1;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.ErrorRuleOneBitComparison;

@Applies(devices = SQ1.class, tasks = { SQ1WriteRecords.class } )
public final class ErrorRuleSQ1InvalidPassword extends ErrorRuleOneBitComparison{

    public static final int MY_BIT = 0x06;
    public static final int MY_VALUE = 0x01;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
    public static final String DEFAULT_STR = "Invalid password";
    public static final String INVALIDPASSWORD_STR ="invalidpassword";

    public ErrorRuleSQ1InvalidPassword(){
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, INVALIDPASSWORD_STR);
    }
}
