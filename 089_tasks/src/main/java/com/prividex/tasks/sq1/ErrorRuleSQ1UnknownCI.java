/*
 * Declares the SQ1 unknown-CI error rule for SQ1WriteRecords tasks. It passes bit 0x01, expected
 * value 0x01, the ErrorFlags key and a lowercase identifier to ErrorRuleOneBitComparison.
 */
package com.prividex.tasks.sq1;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.warnings.ErrorRuleOneBitComparison;

@Applies(devices = SQ1.class, tasks = { SQ1WriteRecords.class } )
public final class ErrorRuleSQ1UnknownCI extends ErrorRuleOneBitComparison{

    public static final int MY_BIT = 0x01;
    public static final int MY_VALUE = 0x01;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
    public static final String DEFAULT_STR = "Unknown CI";
    public static final String UNKNOWNCI_STR ="unknownci";

    public ErrorRuleSQ1UnknownCI(){
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, UNKNOWNCI_STR);
    }
}
