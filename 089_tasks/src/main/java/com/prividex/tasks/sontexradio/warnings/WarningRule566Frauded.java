/*
 * Defines a frauded rule for the 566 and HCA devices under both listed tasks. It compares the
 * DurationOfTariff-0-1-0-0 record against 0 using the multi-bit base's four-argument constructor,
 * which passes no bit positions.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownDanfossDevice;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.Read566Task;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * One rule serves both the Prividex 566 and the Danfoss HCA over either task, so both must report
 * this record under the same key.
 */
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
public final class WarningRule566Frauded extends WarningRuleMultiBitComparison {

    public static final int MY_VALUE = 0;
    // Unlike the public constants, this one is protected. Because the class is final and has no
    // subclasses, that leaves it readable only within this package.
    protected static final String MY_COMPARE_TEXT = "is greater than";
    public static final String MY_MBUS_KEY_NAME = "DurationOfTariff-0-1-0-0";

    public static final String DEFAULT_STR = "Frauded";
    @TranslationKey(DEFAULT_STR)
    public static final String KEY_FRAUDED_STR = "frauded";

    public WarningRule566Frauded() {
        // Passes the threshold, the comparison text, the record key and the message key. Read as
        // "is greater than", any reading of 1 or more exceeds the threshold of 0, while 0 itself
        // does not.
        super(MY_VALUE, MY_COMPARE_TEXT, MY_MBUS_KEY_NAME, KEY_FRAUDED_STR);
    }
}
