/*
 * Configures the inherited one-bit comparison entirely through constructor arguments and adds no
 * logic of its own, so the rule's behaviour comes from these constants and the parent class.
 */
package com.prividex.tasks.hca;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.warnings.ErrorRuleOneBitComparison;

/**
 * Checked only for PRIVIDEX_566 devices during HCAWriteRecords tasks; fires when bit 11 of the
 * manufacturer error flags record equals 1.
 */
@Applies(devices={KnownPrividexDevice.PRIVIDEX_566.class},tasks={HCAWriteRecords.class})
public final class ErrorRuleHCAAccessRightViolation extends ErrorRuleOneBitComparison {

    public static final int MY_BIT = 11;
    public static final int MY_VALUE = 1;
    // Full key string in name-and-four-numbers form; the other HCA error rules read the same
    // record.
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
    public static final String DEFAULT_STR = "Accessrights violation";
    public static final String ACCESSRIGHTVIOLATION_STR = "accessrightviolation";

    public ErrorRuleHCAAccessRightViolation() {
        // Passes the lowercase identifier as the fourth argument, not DEFAULT_STR; bit and
        // expected value go through unchanged.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, ACCESSRIGHTVIOLATION_STR);
    }
    
}
