/*
 * Configures WarningRuleOneBitComparison with bit 19, value 1, the manufacturer error flags key
 * name and the translation key "interferencepresent". It declares no behaviour of its own.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

/** Warning is generated, when interference is present. */
@Applies(
    devices = {KnownPrividexDevice.SUPERCOM_SAC.class, KnownPrividexDevice.EI_6500_OMS.class},
    tasks = {
      com.prividex.tasks.wMBus.WMBusDeviceTask.class,
      com.prividex.tasks.sontexradio.SupercomSacTask.class,
      com.prividex.tasks.sontexradio.ReadSacTask.class
    })
public final class WarningRuleEi650Interference extends WarningRuleOneBitComparison {
  // Same text as the annotation below, but a separate literal that must be changed together with
  // it.
  protected static final String DEFAULT_STR = "Interference present";

  @TranslationKey("Interference present")
  public static final String KEY_INTERFERENCE_STR = "interferencepresent";

  // Counted from zero at the least significant end, bit 19 would be the mask 1 << 19 = 524288
  // (0x80000).
  protected static final int MY_BIT = 19;
  protected static final int MY_VALUE = 1;
  protected static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-1-0-0-0";
  protected static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

  public WarningRuleEi650Interference() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_INTERFERENCE_STR);
  }
}
