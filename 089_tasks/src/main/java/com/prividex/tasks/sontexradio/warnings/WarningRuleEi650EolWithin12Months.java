/*
 * Configures WarningRuleOneBitComparison with bit 15, value 1, the manufacturer error flags key
 * name and the translation key "eolin12months". It adds no checks beyond what the superclass does
 * with these four arguments.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

/** Warning is generated, when a meter is one year from its expiry date. */
@Applies(
    devices = {KnownPrividexDevice.SUPERCOM_SAC.class, KnownPrividexDevice.EI_6500_OMS.class},
    tasks = {
      com.prividex.tasks.wMBus.WMBusDeviceTask.class,
      com.prividex.tasks.sontexradio.SupercomSacTask.class,
      com.prividex.tasks.sontexradio.ReadSacTask.class
    })
public final class WarningRuleEi650EolWithin12Months extends WarningRuleOneBitComparison {
  // Matches the annotation text below, but the two are independent literals and must be edited
  // together.
  protected static final String DEFAULT_STR = "End of life within 12 months";

  @TranslationKey("End of life within 12 months")
  public static final String KEY_EOLIN12MONTHS_STR = "eolin12months";

  // Counted from zero at the least significant end, bit 15 would be the mask 1 << 15 = 32768
  // (0x8000).
  protected static final int MY_BIT = 15;
  protected static final int MY_VALUE = 1;
  protected static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-1-0-0-0";
  protected static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

  public WarningRuleEi650EolWithin12Months() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_EOLIN12MONTHS_STR);
  }
}
