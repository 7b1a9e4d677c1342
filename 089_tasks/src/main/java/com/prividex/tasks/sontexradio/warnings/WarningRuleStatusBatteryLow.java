/*
 * Registers the battery-low check inherited unchanged from WarningRuleBaseStatusBatteryLow for the
 * listed devices read by WMBusDeviceTask; the class adds no logic of its own.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;
import com.prividex.tasks.sontexradio.KnownWehrleDevice;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = { KnownPrividexWMBusDevice.SUPERCOM_547.class, KnownWehrleDevice.WEHRLE_EWZ.class,
		KnownWehrleDevice.WEHRLE_FAM.class }, tasks = WMBusDeviceTask.class)
public final class WarningRuleStatusBatteryLow extends WarningRuleBaseStatusBatteryLow {

}
