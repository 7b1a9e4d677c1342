/*
 * Defines the SUPERCAL_5 rule for bit 4 of the "ManufacturerErrorFlags-0-0-0-0" entry with
 * expected value 1. It owns its title and description keys and borrows the resolution key from
 * WarningRuleSupercal5Temp1Max, whose annotated default text matches DEFAULT_RESOLUTION here.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(devices = { SUPERCAL_5.class }, tasks = { ReadSc5Task.class })
public final class WarningRuleSupercal5Temp1Min extends WarningRuleOneBitComparison {

  // Bit 4 is the lowest bit used by these SUPERCAL_5 rules, which also read bits 5, 6, 7, 9, 11,
  // 12 and 13 of the same entry.
  public static final int MY_BIT = 4;
  public static final int MY_VALUE = 1;
  public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
  public static final String MY_SEVERITY_NAME = "WARNING";
  public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
  public static final String DEFAULT_STR = "Temperature 1 min";
  @TranslationKey(DEFAULT_STR)
  public static final String TEMP1MINERROR_STR = "temp1minerror";
  public static final String DEFAULT_DESCRIPTION = "Temperature sensor value is below the minimum allowed value.";
  @TranslationKey(DEFAULT_DESCRIPTION)
  public static final String TEMPMIN_DESCRIPTION = "tempmindescription";
  // This text carries no translation key. The constructor passes
  // WarningRuleSupercal5Temp1Max.TEMPMINMAX_RESOLUTION in its place.
  public static final String DEFAULT_RESOLUTION = "Check the real value of the temperature to be measured and the physical installation of the sensor.";

  public WarningRuleSupercal5Temp1Min() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, TEMP1MINERROR_STR, TEMPMIN_DESCRIPTION,
        WarningRuleSupercal5Temp1Max.TEMPMINMAX_RESOLUTION);
  }
}
