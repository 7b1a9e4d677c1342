package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

/** Warning is generated, when the meter is unable to communicate between the head and the radio module. */
@Applies(
    devices = {KnownPrividexDevice.SUPERCOM_SAC.class, KnownPrividexDevice.EI_6500_OMS.class},
    tasks = {
      com.prividex.tasks.wMBus.WMBusDeviceTask.class,
      com.prividex.tasks.sontexradio.SupercomSacTask.class,
      com.prividex.tasks.sontexradio.ReadSacTask.class
    })
public final class WarningRuleEi650Head2RadioComm extends WarningRuleOneBitComparison {
  // Must match the TranslationKey text so untranslated output reads the same as the source key.
  protected static final String DEFAULT_STR = "Head to radio communication fault";

  @TranslationKey("Head to radio communication fault")
  public static final String KEY_HEAD2RADIO_STR = "head2radio";

  // Bit 18 of the manufacturer error flags, compared against MY_VALUE by the base class.
  protected static final int MY_BIT = 18;
  protected static final int MY_VALUE = 1;
  protected static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-1-0-0-0";
  // Not passed to the superclass; the base rule is given the key name string only.
  protected static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

  public WarningRuleEi650Head2RadioComm() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_HEAD2RADIO_STR);
  }

  /** The severity of the warning may only be a device error. */
  @Override
  protected TaskWarning.Severity getRuleSeverity() {
    // Fixed here rather than left to the base class, so this fault is always reported as a device
    // error whatever the base default is.
    return TaskWarning.Severity.DEVICE_ERROR;
  }
}
