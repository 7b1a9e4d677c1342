/*
 * Defines a boolean option keyed "lowbattery". The superclass constructor binds it to ReadSq1Task,
 * and @OptionTargetRule links it to WarningRuleSuperaqua1BatteryLow.
 */
package com.prividex.tasks.sq1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1BatteryLow;

@OptionTargetRule(rule = WarningRuleSuperaqua1BatteryLow.class)
public class WarnSuperaqua1BatteryLow extends BooleanOption {
    public WarnSuperaqua1BatteryLow() {
        super(ReadSq1Task.class);
    }

    @Override
    public String getKey() {
        return "lowbattery";
    }
}
