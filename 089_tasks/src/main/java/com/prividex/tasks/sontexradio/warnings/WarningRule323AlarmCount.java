/*
 * Reuses WarningRuleBaseAlarmCount unchanged and, through Applies, limits it to SUPERCOM_323 and
 * SUPERCOM_327 devices read by WMBusDeviceTask or Read323Task.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;
import com.prividex.tasks.sontexradio.Read323Task;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = {KnownPrividexDevice.SUPERCOM_323.class, KnownPrividexWMBusDevice.SUPERCOM_327.class},
			tasks = {WMBusDeviceTask.class, Read323Task.class})
public final class WarningRule323AlarmCount extends WarningRuleBaseAlarmCount {}
