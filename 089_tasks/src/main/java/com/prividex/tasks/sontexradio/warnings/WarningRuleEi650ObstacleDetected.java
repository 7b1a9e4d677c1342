/*
 * Configures WarningRuleOneBitComparison with bit 24, value 1, the manufacturer error flags key
 * name and the translation key "obstacledetected". The class holds no logic beyond that.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

/** Warning is generated if an obstacle is detected. */
@Applies(
    devices = {KnownPrividexDevice.SUPERCOM_SAC.class, KnownPrividexDevice.EI_6500_OMS.class},
    tasks = {
      com.prividex.tasks.wMBus.WMBusDeviceTask.class,
      com.prividex.tasks.sontexradio.SupercomSacTask.class,
      com.prividex.tasks.sontexradio.ReadSacTask.class
    })
public final class WarningRuleEi650ObstacleDetected extends WarningRuleOneBitComparison {
  // Same text as the annotation below, but an independent literal that must be edited with it.
  protected static final String DEFAULT_STR = "Obstacle detected";

  @TranslationKey("Obstacle detected")
  public static final String KEY_OBSTACLEDETECTED_STR = "obstacledetected";

  // Counted from zero at the least significant end, bit 24 would be the mask 1 << 24 = 16777216
  // (0x1000000). That is the lowest bit of the fourth byte and the highest bit any of these rules
  // uses.
  protected static final int MY_BIT = 24;
  protected static final int MY_VALUE = 1;
  protected static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-1-0-0-0";
  protected static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

  public WarningRuleEi650ObstacleDetected() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_OBSTACLEDETECTED_STR);
  }
}
