/*
 * Defines the SUPERCAL_5 rule for bit 13 of the "ManufacturerErrorFlags-0-0-0-0" entry with
 * expected value 1. Only the title key belongs to this class. The description and resolution keys
 * come from WarningRuleSupercal5Module1, so both module rules are configured with the same
 * explanatory keys.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(devices = { SUPERCAL_5.class }, tasks = { ReadSc5Task.class })
public final class WarningRuleSupercal5Module2 extends WarningRuleOneBitComparison {

  public static final int MY_BIT = 13;
  public static final int MY_VALUE = 1;
  public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
  public static final String MY_SEVERITY_NAME = "WARNING";
  public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
  public static final String DEFAULT_STR = "Module 2 error";
  @TranslationKey(DEFAULT_STR)
  public static final String MOD2ERROR_STR = "mod2error";
  // No translation key is attached to this text or the next. The constructor passes
  // WarningRuleSupercal5Module1.MODULE_DESCRIPTION and MODULE_RESOLUTION instead, whose annotated
  // defaults match these strings.
  public static final String DEFAULT_DESCRIPTION = "Error in the module.";
  public static final String DEFAULT_RESOLUTION = "Check details for the specific module error.";

  public WarningRuleSupercal5Module2() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, MOD2ERROR_STR, WarningRuleSupercal5Module1.MODULE_DESCRIPTION,
        WarningRuleSupercal5Module1.MODULE_RESOLUTION);
  }
}
