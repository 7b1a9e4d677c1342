/*
 * Subclasses WarningRuleOneBitComparison and adds no logic of its own. It only passes bit 17,
 * value 1, the key name "ManufacturerErrorFlags-1-0-0-0" and the translation key
 * "environmentchanged" to the superclass. The @Applies annotation names two device classes and
 * three task classes.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

/** Warning is generated, when the device recognizes that its environment has changed since it had been installed. */
@Applies(
    devices = {KnownPrividexDevice.SUPERCOM_SAC.class, KnownPrividexDevice.EI_6500_OMS.class},
    tasks = {
      com.prividex.tasks.wMBus.WMBusDeviceTask.class,
      com.prividex.tasks.sontexradio.SupercomSacTask.class,
      com.prividex.tasks.sontexradio.ReadSacTask.class
    })
public final class WarningRuleEi650EnvironmentChanged extends WarningRuleOneBitComparison {
  // Holds the same text as the @TranslationKey annotation below, but as a separate literal, so
  // editing one leaves the other unchanged.
  protected static final String DEFAULT_STR = "Environment has changed since last installation";

  @TranslationKey("Environment has changed since last installation")
  public static final String KEY_ENVIRONMENTCHANGED_STR = "environmentchanged";

  // Counted from zero at the least significant end, bit 17 would be the mask 1 << 17 = 131072
  // (0x20000).
  protected static final int MY_BIT = 17;
  protected static final int MY_VALUE = 1;
  protected static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-1-0-0-0";
  protected static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

  public WarningRuleEi650EnvironmentChanged() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_ENVIRONMENTCHANGED_STR);
  }
}
