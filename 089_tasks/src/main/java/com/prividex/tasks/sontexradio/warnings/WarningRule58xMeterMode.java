/*
 * Defines a meter-mode rule for the 580, 581, 582 and 587 devices under the listed read tasks and
 * WMBusDeviceTask. It checks bit 9 of ErrorFlags-0-0-0-0 against 1 and passes message, description
 * and resolution arguments.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;
import com.prividex.tasks.sontexradio.Read580Task;
import com.prividex.tasks.sontexradio.Read581Task;
import com.prividex.tasks.sontexradio.Read582Task;
import com.prividex.tasks.sontexradio.Read583Task;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(
    devices = {
        KnownPrividexDevice.SUPERCOM_580.class,
        KnownPrividexDevice.SUPERCOM_581.class,
        KnownPrividexDevice.SUPERCOM_582.class,
        KnownPrividexWMBusDevice.SUPERCOM_587.class
    },
    tasks = {
        Read580Task.class,
        Read581Task.class,
        Read582Task.class,
        Read583Task.class,
        WMBusDeviceTask.class
    }
)
public final class WarningRule58xMeterMode extends WarningRuleOneBitComparison {

    // Bit 9 has the mask 512. The 58x fraud rule reads bit 8 of the same record, so a flags value
    // of 0x0300 (768) has both bits set.
    public static final int MY_BIT = 9;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    // The message text and the description text are the same string, each held behind its own key.
    public static final String DEFAULT_STR = "Reed enabled at readout.";
    @TranslationKey(DEFAULT_STR)
    public static final String WARNING_STR_KEY = "metermode";

    public static final String DEFAULT_DESCRIPTION = "Reed enabled at readout.";
    @TranslationKey(DEFAULT_DESCRIPTION)
    public static final String REED_DESCRIPTION = "metermodedescription";

    // This is the same resolution text as the 581 sensor-check rule, kept under a separate key.
    public static final String DEFAULT_RESOLUTION = "Try again later.";
    @TranslationKey(DEFAULT_RESOLUTION)
    public static final String REED_RESOLUTION = "metermoderesolution";

    public WarningRule58xMeterMode() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, WARNING_STR_KEY, WarningRule58xMeterMode.DEFAULT_STR, WarningRule58xMeterMode.DEFAULT_RESOLUTION);
    }
}
