/*
 * Defines a counter-fraud rule for the 547 device under WMBusDeviceTask. It checks bit 7 of
 * Status-0-0-0-0 against 1 and labels the warning with the counterfraud key.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(
    devices = KnownPrividexWMBusDevice.SUPERCOM_547.class, tasks = WMBusDeviceTask.class
)
public final class WarningRule547CounterFraud extends WarningRuleOneBitComparison {

    /**
     * The mask is 1 << 7 = 128. A status value of 0xA0 (160) has both this bit and the
     * configuration-switch bit 5 set.
     */
    public static final int MY_BIT = 7;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

    public static final String DEFAULT_STR = "Counter fraud enabled";
    @TranslationKey(DEFAULT_STR)
    public static final String WARNING_STR_KEY = "counterfraud";

    public WarningRule547CounterFraud() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
    }
}
