/*
 * Defines the SUPERCAL_5 rule for bit 12 of the "ManufacturerErrorFlags-0-0-0-0" entry with
 * expected value 1, passing its title key plus description and resolution keys to
 * WarningRuleOneBitComparison. WarningRuleSupercal5Module2 reuses the description and resolution
 * keys declared here, so editing them changes both rules.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(devices = { SUPERCAL_5.class }, tasks = { ReadSc5Task.class })
public final class WarningRuleSupercal5Module1 extends WarningRuleOneBitComparison {

  public static final int MY_BIT = 12;
  public static final int MY_VALUE = 1;
  public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
  public static final String MY_SEVERITY_NAME = "WARNING";
  public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
  public static final String DEFAULT_STR = "Module 1 error";
  @TranslationKey(DEFAULT_STR)
  public static final String MOD1ERROR_STR = "mod1error";
  public static final String DEFAULT_DESCRIPTION = "Error in the module.";
  @TranslationKey(DEFAULT_DESCRIPTION)
  public static final String MODULE_DESCRIPTION = "moduledescription";
  public static final String DEFAULT_RESOLUTION = "Check details for the specific module error.";
  @TranslationKey(DEFAULT_RESOLUTION)
  public static final String MODULE_RESOLUTION = "moduleresolution";

  public WarningRuleSupercal5Module1() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, MOD1ERROR_STR, MODULE_DESCRIPTION, MODULE_RESOLUTION);
  }
}
