/*
 * Configures WarningRuleOneBitComparison with bit 14, value 1, the manufacturer error flags key
 * name and the translation key "obstacledetectionfault". It contains no behaviour of its own.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;

/**
 * Warning is generated, when the device reports a fault of its obstacle detection.
 */
@Applies(
    devices = {KnownPrividexDevice.SUPERCOM_SAC.class, KnownPrividexDevice.EI_6500_OMS.class},
    tasks = {
      com.prividex.tasks.wMBus.WMBusDeviceTask.class,
      com.prividex.tasks.sontexradio.SupercomSacTask.class,
      com.prividex.tasks.sontexradio.ReadSacTask.class
    })
public final class WarningRuleEi650ObstacleDetectionFault extends WarningRuleOneBitComparison {
  // Repeats the annotation text below as a separate literal, so a change to one does not reach the
  // other.
  protected static final String DEFAULT_STR = "Obstacle detection fault";

  @TranslationKey("Obstacle detection fault")
  public static final String KEY_OBSTACLE_DETECTION_FAULT = "obstacledetectionfault";

  // Counted from zero at the least significant end, bit 14 would be the mask 1 << 14 = 16384
  // (0x4000).
  protected static final int MY_BIT = 14;
  protected static final int MY_VALUE = 1;
  protected static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-1-0-0-0";
  protected static final MbusKey MY_MBUS_KEY = new MbusKey(MY_MBUS_KEY_NAME);

  public WarningRuleEi650ObstacleDetectionFault() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, KEY_OBSTACLE_DETECTION_FAULT);
  }
}
