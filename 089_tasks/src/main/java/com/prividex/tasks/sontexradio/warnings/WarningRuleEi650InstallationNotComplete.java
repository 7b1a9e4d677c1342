/*
 * Configures WarningRuleOneBitComparison with bit 16, value 0, the manufacturer error flags key
 * name and the translation key "installationnotcomplete". The constructor is its only code.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

/** Warning is generated when the meter has not yet been installed. */
@Applies(
    devices = {KnownPrividexDevice.SUPERCOM_SAC.class, KnownPrividexDevice.EI_6500_OMS.class},
    tasks = {
      com.prividex.tasks.wMBus.WMBusDeviceTask.class,
      com.prividex.tasks.sontexradio.SupercomSacTask.class,
      com.prividex.tasks.sontexradio.ReadSacTask.class
    })
public final class WarningRuleEi650InstallationNotComplete extends WarningRuleOneBitComparison {
  // Same text as the annotation below, kept as a separate literal that must be edited together
  // with it.
  protected static final String DEFAULT_STR = "Installation not complete";

  @TranslationKey("Installation not complete")
  public static final String KEY_INSTALLATIONNOTCOMPLETE_STR = "installationnotcomplete";

  // Counted from zero at the least significant end, bit 16 would be the mask 1 << 16 = 65536
  // (0x10000).
  protected static final int MY_BIT = 16;
  // Passes 0 where every other Ei650 one-bit rule here passes 1, so this rule hands the superclass
  // the opposite value for its bit.
  protected static final int MY_VALUE = 0;
  protected static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-1-0-0-0";
  protected static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

  public WarningRuleEi650InstallationNotComplete() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_INSTALLATIONNOTCOMPLETE_STR);
  }
}
