/*
 * Extends BaseWarningRule, and its only behaviour is a fixed WARNING severity. Both @Applies
 * arrays are empty. It carries an SVG path and a PNG annotation with an empty path at 32 by 32.
 * WarningRuleGenericError is built the same way but returns DEVICE_ERROR.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.rules.BaseWarningRule;
import com.prividex.tasks.api.warnings.Applies;

/**
 * The only difference between the generic error rule and the generic warning rule is the severity - so here you go, the severity.
 */
@TaskAlert.SvgImage(svgPath = "M 32.041016 0 L 0.041015625 0.08203125 L 32.041016 0 z M 16 4.4003906 L 0 32 L 32 32 L 16 4.4003906 z M 16 9.2421875 L 27.806641 29.578125 L 4.1933594 29.578125 L 16 9.2421875 z M 14.884766 15.730469 L 14.884766 23.574219 L 17.308594 23.574219 L 17.308594 15.730469 L 14.884766 15.730469 z M 16.091797 25.292969 C 15.747142 25.292969 15.460748 25.409746 15.230469 25.642578 C 15.000166 25.875411 14.884766 26.163636 14.884766 26.507812 C 14.884766 26.851989 15.001236 27.139141 15.234375 27.369141 C 15.46749 27.599141 15.756908 27.714844 16.101562 27.714844 C 16.446193 27.714844 16.732588 27.598067 16.962891 27.365234 C 17.193194 27.132402 17.308594 26.844177 17.308594 26.5 C 17.308594 26.155823 17.192124 25.868672 16.958984 25.638672 C 16.725845 25.408672 16.436427 25.292969 16.091797 25.292969 z ")
@TaskAlert.PngImage(path = "", width = 32, height = 32)
@Applies(
    devices = {},
    tasks = {})
public final class WarningRuleGenericWarning extends BaseWarningRule {
  // Overrides the base class hook, so the severity is set by the class itself and not by any
  // device data.
  @Override
  protected TaskWarning.Severity getRuleSeverity() {
    return TaskWarning.Severity.WARNING;
  }
}
