/*
 * Configures WarningRuleOneBitComparison with bit 6, value 1, the manufacturer error flags key
 * name and the translation key "infraud". It also overrides getRuleSeverity to return the fixed
 * DEVICE_ERROR, as WarningRuleEi650Head2RadioComm does.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

/** Warning is generated, when the head has been removed. */
@Applies(
    devices = {KnownPrividexDevice.SUPERCOM_SAC.class, KnownPrividexDevice.EI_6500_OMS.class},
    tasks = {
      com.prividex.tasks.wMBus.WMBusDeviceTask.class,
      com.prividex.tasks.sontexradio.SupercomSacTask.class,
      com.prividex.tasks.sontexradio.ReadSacTask.class
    })
public final class WarningRuleEi650Tamper extends WarningRuleOneBitComparison {
  // Same text as the annotation below, kept as a separate literal that must be edited with it.
  protected static final String DEFAULT_STR = "Head removed";

  // The key string "infraud" is paired with the text "Head removed". Other code that looks up this
  // warning uses the key, not the text.
  @TranslationKey("Head removed")
  public static final String KEY_INFRAUD_STR = "infraud";

  // Counted from zero at the least significant end, bit 6 would be the mask 1 << 6 = 64 (0x40).
  protected static final int MY_BIT = 6;
  protected static final int MY_VALUE = 1;
  protected static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-1-0-0-0";
  protected static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

  public WarningRuleEi650Tamper() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_INFRAUD_STR);
  }

  /** The severity of the warning may only be a device error. */
  @Override
  protected TaskWarning.Severity getRuleSeverity() {
    // The result is a constant and does not depend on any reading.
    return TaskWarning.Severity.DEVICE_ERROR;
  }
}
