package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

/** Warning is generated when the removal counter has been activated */
@Applies(
    devices = {KnownPrividexDevice.SUPERCOM_SAC.class, KnownPrividexDevice.EI_6500_OMS.class},
    tasks = {
      com.prividex.tasks.wMBus.WMBusDeviceTask.class,
      com.prividex.tasks.sontexradio.SupercomSacTask.class,
      com.prividex.tasks.sontexradio.ReadSacTask.class
    })
public final class WarningRuleEi650RemoveCount extends WarningRuleBaseRemoveCount {}
