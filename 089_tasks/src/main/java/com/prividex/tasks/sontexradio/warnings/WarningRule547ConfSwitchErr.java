/*
 * Defines a configuration-switch rule for the 547 device. It is bound to the generic
 * WMBusDeviceTask rather than a device-specific read task, and checks bit 5 of Status-0-0-0-0
 * against 1.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(
    devices = KnownPrividexWMBusDevice.SUPERCOM_547.class, tasks = WMBusDeviceTask.class
)
public final class WarningRule547ConfSwitchErr extends WarningRuleOneBitComparison {

    /**
     * The 547 counter fraud rule reads bit 7 of this same Status record, so both rules evaluate
     * the same value.
     */
    public static final int MY_BIT = 5;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "Status-0-0-0-0";

    public static final String DEFAULT_STR = "Configuration switch inconsistency";
    @TranslationKey(DEFAULT_STR)
    public static final String WARNING_STR_KEY = "confswitcherr";

    public WarningRule547ConfSwitchErr() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY);
    }
}
