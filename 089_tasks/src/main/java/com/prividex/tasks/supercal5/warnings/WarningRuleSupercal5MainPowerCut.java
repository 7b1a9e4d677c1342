/*
 * Defines the SUPERCAL_5 rule for bit 11 of the "ManufacturerErrorFlags-0-0-0-0" entry with
 * expected value 1, configured through the WarningRuleOneBitComparison constructor with its own
 * title, description and resolution keys. It is the only rule among these that overrides
 * getRuleSeverity, and it returns the DEVICE_ERROR severity.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(devices = { SUPERCAL_5.class }, tasks = { ReadSc5Task.class })
public final class WarningRuleSupercal5MainPowerCut extends WarningRuleOneBitComparison {

  public static final int MY_BIT = 11;
  public static final int MY_VALUE = 1;
  public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
  public static final String MY_SEVERITY_NAME = "DEVICE_ERROR";
  // Resolved once at class initialization. "DEVICE_ERROR" must match a Severity constant, or
  // valueOf throws IllegalArgumentException and the class cannot be used.
  public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
  public static final String DEFAULT_STR = "Main power cut";
  @TranslationKey(DEFAULT_STR)
  public static final String MAINPOWERCUTERROR_STR = "mainpowercuterror";
  public static final String DEFAULT_DESCRIPTION = "Power supply does not deliver power to the device";
  @TranslationKey(DEFAULT_DESCRIPTION)
  public static final String MAINPOWERCUTERROR_DESCRIPTION = "mainpowercutdescription";
  public static final String DEFAULT_RESOLUTION = "The main power supply has an issue, please check the cable connection.";
  @TranslationKey(DEFAULT_RESOLUTION)
  public static final String MAINPOWERCUTERROR_RESOLUTION = "mainpowercutresolution";

  public WarningRuleSupercal5MainPowerCut() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, MAINPOWERCUTERROR_STR, MAINPOWERCUTERROR_DESCRIPTION,
        MAINPOWERCUTERROR_RESOLUTION);
  }

  // Returns the constant resolved from MY_SEVERITY_NAME, so changing that name changes the
  // severity this rule reports.
  @Override
  protected TaskWarning.Severity getRuleSeverity() {
    return MY_SEVERITY;
  }
}
