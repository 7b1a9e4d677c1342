package com.prividex.tasks.hca;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.warnings.ErrorRuleOneBitComparison;

/**
 * Fires when bit 9 of the manufacturer error flags record is set to 1, for PRIVIDEX_566 devices in
 * HCAWriteRecords tasks.
 */
@Applies(devices={KnownPrividexDevice.PRIVIDEX_566.class},tasks={HCAWriteRecords.class})
public final class ErrorRuleHCAUnknownCI extends ErrorRuleOneBitComparison {

    public static final int MY_BIT = 9;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
    public static final String DEFAULT_STR = "Unknown CI";
    public static final String UNKNOWNCI_STR = "unknownci";

    public ErrorRuleHCAUnknownCI() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, UNKNOWNCI_STR);
    }
}
