/*
 * Configures WarningRuleOneBitComparison with bit 12, value 1, the manufacturer error flags key
 * name and the translation key "lowbattery". It adds nothing beyond these constructor arguments.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

/** Warning is generated if the battery is low. */
@Applies(
    devices = {KnownPrividexDevice.SUPERCOM_SAC.class, KnownPrividexDevice.EI_6500_OMS.class},
    tasks = {
      com.prividex.tasks.wMBus.WMBusDeviceTask.class,
      com.prividex.tasks.sontexradio.SupercomSacTask.class,
      com.prividex.tasks.sontexradio.ReadSacTask.class
    })
public final class WarningRuleEi650LowBattery extends WarningRuleOneBitComparison {
  // Same text as the annotation below, kept as a separate literal that must be edited alongside
  // it.
  protected static final String DEFAULT_STR = "Battery low";

  @TranslationKey("Battery low")
  public static final String KEY_LOWBATTERY_STR = "lowbattery";

  // Counted from zero at the least significant end, bit 12 would be the mask 1 << 12 = 4096
  // (0x1000).
  protected static final int MY_BIT = 12;
  protected static final int MY_VALUE = 1;
  protected static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-1-0-0-0";
  protected static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

  public WarningRuleEi650LowBattery() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_LOWBATTERY_STR);
  }
}
