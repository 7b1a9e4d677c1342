package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.rules.BaseWarningRule;
import com.prividex.tasks.api.warnings.Applies;

/** Catch-all rule for all device errors that don't fit in the other rules. */
@TaskAlert.SvgImage(svgPath = "M 16,0 C 7.168,0 0,7.168 0,16 0,24.832 7.168,32 16,32 24.832,32 32,24.832 32,16 32,7.168 24.832,0 16,0 Z m 1.6,24 h -3.2 v -3.2 h 3.2 z m 0,-6.4 H 14.4 V 8 h 3.2 z")
@TaskAlert.PngImage(path = "", width = 32, height = 32)
@Applies(
    devices = {},
    tasks = {})
public final class WarningRuleGenericError extends BaseWarningRule {
  /** The severity is fixed to a device error. */
  @Override
  protected TaskWarning.Severity getRuleSeverity() {
    // The only behaviour this class adds; everything else comes from BaseWarningRule.
    return TaskWarning.Severity.DEVICE_ERROR;
  }
}
