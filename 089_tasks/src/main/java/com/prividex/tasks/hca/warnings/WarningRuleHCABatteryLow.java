/*
 * Applies the shared battery-low status rule, unchanged, to Prividex 566 devices read by a
 * WMBusDeviceTask. All of the checking logic comes from the base class.
 */
package com.prividex.tasks.hca.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.warnings.WarningRuleBaseStatusBatteryLow;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = KnownPrividexDevice.PRIVIDEX_566.class, tasks = WMBusDeviceTask.class)
public final class WarningRuleHCABatteryLow extends WarningRuleBaseStatusBatteryLow {

}
