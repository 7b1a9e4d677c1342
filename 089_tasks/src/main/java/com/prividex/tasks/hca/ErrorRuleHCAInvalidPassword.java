/*
 * Raises an invalid-password warning when bit 14 of the ManufacturerErrorFlags-0-0-0-0 record
 * equals 1, through the inherited one-bit comparison; the annotation limits it to PRIVIDEX_566
 * devices running HCAWriteRecords tasks.
 */
package com.prividex.tasks.hca;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.warnings.ErrorRuleOneBitComparison;

@Applies(devices={KnownPrividexDevice.PRIVIDEX_566.class},tasks={HCAWriteRecords.class})
public final class ErrorRuleHCAInvalidPassword extends ErrorRuleOneBitComparison {

    public static final int MY_BIT = 14;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME="ManufacturerErrorFlags-0-0-0-0";
    public static final String DEFAULT_STR = "Invalid password";
    public static final String INVALIDPASSWORD_STR = "invalidpassword";

    public ErrorRuleHCAInvalidPassword() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, INVALIDPASSWORD_STR);
    }
    
}
