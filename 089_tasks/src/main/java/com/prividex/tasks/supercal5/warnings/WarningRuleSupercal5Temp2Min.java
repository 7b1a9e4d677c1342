/*
 * Defines the SUPERCAL_5 rule for bit 6 of the "ManufacturerErrorFlags-0-0-0-0" entry with
 * expected value 1. It declares only a title key, taking the description key from
 * WarningRuleSupercal5Temp1Min and the resolution key from WarningRuleSupercal5Temp1Max. Its own
 * DEFAULT_DESCRIPTION and DEFAULT_RESOLUTION carry no key.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(devices = { SUPERCAL_5.class }, tasks = { ReadSc5Task.class })
public final class WarningRuleSupercal5Temp2Min extends WarningRuleOneBitComparison {

  public static final int MY_BIT = 6;
  public static final int MY_VALUE = 1;
  public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
  public static final String MY_SEVERITY_NAME = "WARNING";
  public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
  public static final String DEFAULT_STR = "Temperature 2 min";
  @TranslationKey(DEFAULT_STR)
  public static final String TEMP2MINERROR_STR = "temp2minerror";
  public static final String DEFAULT_DESCRIPTION = "Temperature sensor value is below the minimum allowed value.";
  public static final String DEFAULT_RESOLUTION = "Check the real value of the temperature to be measured and the physical installation of the sensor.";
  
  public WarningRuleSupercal5Temp2Min() {
    // The borrowed keys tie this rule's texts to the Temp1 rules. Renaming or removing those
    // constants breaks this constructor at compile time.
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, TEMP2MINERROR_STR, WarningRuleSupercal5Temp1Min.TEMPMIN_DESCRIPTION,
        WarningRuleSupercal5Temp1Max.TEMPMINMAX_RESOLUTION);
  }
}
