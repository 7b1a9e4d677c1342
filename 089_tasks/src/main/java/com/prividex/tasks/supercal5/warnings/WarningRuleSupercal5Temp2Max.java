/*
 * Defines the SUPERCAL_5 rule for bit 7 of the "ManufacturerErrorFlags-0-0-0-0" entry with
 * expected value 1. Only its title key is local. The description and resolution keys both come
 * from WarningRuleSupercal5Temp1Max, so the local DEFAULT_DESCRIPTION and DEFAULT_RESOLUTION are
 * not tied to any key.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(devices = { SUPERCAL_5.class }, tasks = { ReadSc5Task.class })
public final class WarningRuleSupercal5Temp2Max extends WarningRuleOneBitComparison {

  // This rule differs from the Temp2Min rule, which uses bit 6, only in bit, title key and
  // description key.
  public static final int MY_BIT = 7;
  public static final int MY_VALUE = 1;
  public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
  public static final String MY_SEVERITY_NAME = "WARNING";
  public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
  public static final String DEFAULT_STR = "Temperature 2 max";
  @TranslationKey(DEFAULT_STR)
  public static final String TEMP2MAXERROR_STR = "temp2maxerror";
  // Matches the annotated default of WarningRuleSupercal5Temp1Max.TEMPMAX_DESCRIPTION, which is
  // the key actually passed to the superclass.
  public static final String DEFAULT_DESCRIPTION = "Temperature sensor value is above the maximum allowed value.";
  public static final String DEFAULT_RESOLUTION = "Check the real value of the temperature to be measured and the physical installation of the sensor.";

  public WarningRuleSupercal5Temp2Max() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, TEMP2MAXERROR_STR, WarningRuleSupercal5Temp1Max.TEMPMAX_DESCRIPTION,
        WarningRuleSupercal5Temp1Max.TEMPMINMAX_RESOLUTION);
  }
}
