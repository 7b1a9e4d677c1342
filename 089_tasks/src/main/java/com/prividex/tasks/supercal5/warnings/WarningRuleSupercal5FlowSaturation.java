/*
 * Defines a warning rule for SUPERCAL_5 devices read by ReadSc5Task, built on
 * WarningRuleOneBitComparison with bit 9 and expected value 1 of the
 * "ManufacturerErrorFlags-0-0-0-0" entry. The constructor passes that bit, value and key name to
 * the superclass, along with the translation keys for title, description and resolution. Each
 * DEFAULT_* text is tied to its key through @TranslationKey.
 */
package com.prividex.tasks.supercal5.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSc5Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.supercal5.SUPERCAL_5;

@Applies(devices = { SUPERCAL_5.class }, tasks = { ReadSc5Task.class })
public final class WarningRuleSupercal5FlowSaturation extends WarningRuleOneBitComparison {

  public static final int MY_BIT = 9;
  public static final int MY_VALUE = 1;
  public static final String MY_MBUS_KEY_NAME = "ManufacturerErrorFlags-0-0-0-0";
  public static final String MY_SEVERITY_NAME = "WARNING";
  // valueOf resolves the name when the class is initialized. A name with no matching Severity
  // constant makes class initialization fail with IllegalArgumentException.
  public static final TaskWarning.Severity MY_SEVERITY = TaskWarning.Severity.valueOf(MY_SEVERITY_NAME);
  public static final String DEFAULT_STR = "Flow in saturation error";
  @TranslationKey(DEFAULT_STR)
  public static final String FLOWSATERROR_STR = "flowsaterror";
  public static final String DEFAULT_DESCRIPTION = "The flow rate is higher than 1.5 qp.";
  @TranslationKey(DEFAULT_DESCRIPTION)
  public static final String FLOWSAT_DESCRIPTION = "flowsatdescription";
  public static final String DEFAULT_RESOLUTION = "Reduce the flow rate.";
  @TranslationKey(DEFAULT_RESOLUTION)
  public static final String FLOWSAT_RESOLUTION = "flowsatresolution";

  public WarningRuleSupercal5FlowSaturation() {
    super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, FLOWSATERROR_STR, FLOWSAT_DESCRIPTION, FLOWSAT_RESOLUTION);
  }
}
