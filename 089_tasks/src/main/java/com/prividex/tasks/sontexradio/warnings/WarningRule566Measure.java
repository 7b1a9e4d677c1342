/*
 * Defines a measurement-error rule for the 566 and HCA devices. It reads bit 1 of the same
 * ManufacturerErrorFlags record whose bit 0 the in-fraud rule reads, and reports at device-error
 * severity.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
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
public final class WarningRule566Measure extends WarningRuleOneBitComparison {

    // The mask is 1 << 1 = 2. A flags value of 3 has both this bit and the in-fraud bit 0 set.
    public static final int MY_BIT = 1;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";

    public static final String DEFAULT_STR = "Measurement error";
    @TranslationKey(DEFAULT_STR)
    public static final String KEY_MEASURE_STR = "measure";

    public WarningRule566Measure() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_MEASURE_STR);
    }

    // This is the same override as in the in-fraud rule, so both bits of this record report as
    // DEVICE_ERROR.
    @Override
    protected TaskWarning.Severity getRuleSeverity() {
        return TaskWarning.Severity.DEVICE_ERROR;
    }
}
