/*
 * Defines the SUPERCAL_5 rule for bit 5 of the "ManufacturerErrorFlags-0-0-0-0" entry with
 * expected value 1. Its constructor uses the four-argument superclass form, passing only bit,
 * value, key name and title key. Other temperature rules pass the description and resolution keys
 * declared here.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(devices = { SUPERCAL_5.class }, tasks = { ReadSc5Task.class })
public final class WarningRuleSupercal5Temp1Max extends WarningRuleOneBitComparison {

  public static final int MY_BIT = 5;
  public static final int MY_VALUE = 1;
  public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
  public static final String MY_SEVERITY_NAME = "WARNING";
  public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
  public static final String DEFAULT_STR = "Temperature 1 max";
  @TranslationKey(DEFAULT_STR)
  public static final String TEMP1MAXERROR_STR = "temp1maxerror";
  public static final String DEFAULT_DESCRIPTION = "Temperature sensor value is above the maximum allowed value.";
  @TranslationKey(DEFAULT_DESCRIPTION)
  public static final String TEMPMAX_DESCRIPTION = "tempmaxdescription";
  public static final String DEFAULT_RESOLUTION = "Check the real value of the temperature to be measured and the physical installation of the sensor.";
  @TranslationKey(DEFAULT_RESOLUTION)
  public static final String TEMPMINMAX_RESOLUTION = "tempminmaxresolution";

  public WarningRuleSupercal5Temp1Max() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, TEMP1MAXERROR_STR);
  }
  
}
