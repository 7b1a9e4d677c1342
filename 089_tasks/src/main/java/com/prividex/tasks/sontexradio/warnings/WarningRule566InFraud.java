/*
 * Defines an in-fraud rule for the 566 and HCA devices. It checks bit 0 of
 * ManufacturerErrorFlags-0-0-0-0 against 1 and overrides the inherited severity.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownDanfossDevice;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read566Task;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(
        devices = {
                KnownPrividexDevice.PRIVIDEX_566.class,
                KnownDanfossDevice.SONOREAD_HCA.class
        },
        tasks = {
                WMBusDeviceTask.class,
                Read566Task.class
        }
)
public final class WarningRule566InFraud extends WarningRuleOneBitComparison {

    public static final int MY_BIT = 0;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "In fraud";

    public WarningRule566InFraud() {
        // The infraud key is passed inline. DEFAULT_STR has no annotated key constant declared
        // next to it.
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, "infraud");
    }

    // Every evaluation of this rule reports DEVICE_ERROR in place of the severity the base class
    // would give.
    @Override
    protected TaskWarning.Severity getRuleSeverity() {
        return TaskWarning.Severity.DEVICE_ERROR;
    }
}
