/*
 * Adds no logic of its own: the rule's behaviour comes entirely from
 * WarningRuleBaseStatusBatteryLow. This final class only attaches annotations that scope it to SQ1
 * devices and tasks and give it a 32 by 32 icon from a single SVG path.
 */
package com.prividex.tasks.sq1.warnings;

import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleBaseStatusBatteryLow;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

@Applies(devices = {SQ1.class, SQ1.WEHRLE_EWZ2.class, SQ1.SENSUS_SQS.class}, tasks = {WMBusDeviceTask.class,
        ReadSq1Task.class})
@TaskAlert.PngImage(path = "", width = 32, height = 32)
@TaskAlert.SvgImage(svgPath = "M 0 0 L 0 9.5996094 L 0 22.400391 L 0 32 L 0.05078125 32 L 0.05078125 22.800781 C 0.11690015 23.080737 0.24998846 23.328114 0.4609375 23.539062 C 0.76760417 23.845729 1.146276 24 1.5996094 24 L 27.199219 24 C 27.652552 24 28.033177 23.84573 28.339844 23.539062 C 28.64651 23.232397 28.800781 22.853724 28.800781 22.400391 L 28.800781 19.199219 L 32 19.199219 L 32 12.800781 L 28.800781 12.800781 L 28.800781 9.5996094 C 28.800781 9.146276 28.64651 8.7676042 28.339844 8.4609375 C 28.033177 8.1542708 27.652552 8 27.199219 8 L 1.5996094 8 C 1.146276 8 0.76760417 8.1542708 0.4609375 8.4609375 C 0.24998846 8.6718866 0.11690015 8.919263 0.05078125 9.1992188 L 0.05078125 0 L 0 0 z M 3.5 11.199219 L 12.800781 11.199219 L 25.599609 11.199219 L 25.599609 20.800781 L 12.800781 20.800781 L 3.5 20.800781 L 3.5 19.300781 L 3.5 12.699219 L 3.5 11.199219 z M 5 12.699219 L 5 19.300781 L 9.9824219 19.300781 L 9.9824219 12.699219 L 5 12.699219 z")
public final class WarningRuleSuperaqua1BatteryLow extends WarningRuleBaseStatusBatteryLow {
}
