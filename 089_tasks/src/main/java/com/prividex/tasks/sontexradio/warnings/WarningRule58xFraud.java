/*
 * Defines one fraud rule covering the 580, 581, 582, 583 and 587 devices, their read tasks and the
 * generic WMBusDeviceTask. It checks bit 8 of ErrorFlags-0-0-0-0 against 1 through the shared
 * fraud base.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;
import com.prividex.tasks.sontexradio.Read580Task;
import com.prividex.tasks.sontexradio.Read581Task;
import com.prividex.tasks.sontexradio.Read582Task;
import com.prividex.tasks.sontexradio.Read583Task;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Devices and tasks are listed as two separate arrays. The 587 device type comes from a different
 * known-device class than the other four.
 */
@Applies(
    devices = {
        KnownPrividexDevice.SUPERCOM_580.class,
        KnownPrividexDevice.SUPERCOM_581.class,
        KnownPrividexDevice.SUPERCOM_582.class,
        KnownPrividexDevice.SUPERCOM_583.class,
        KnownPrividexWMBusDevice.SUPERCOM_587.class
    },
    tasks = {
        WMBusDeviceTask.class,
        Read580Task.class,
        Read581Task.class,
        Read582Task.class,
        Read583Task.class
    }
)
public final class WarningRule58xFraud extends WarningRuleFraudBase {

    // These are the same bit and record as the 556 fraud rule, so both devices share one fraud
    // check.
    public static final int MY_BIT = 8;
    public static final int MY_VALUE = 1;
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";

    public WarningRule58xFraud() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME);
    }
}
