/*
 * Defines a boolean option keyed "qmax". It is scoped to ReadSq1Task through the superclass
 * constructor and tied by @OptionTargetRule to WarningRuleSuperaqua1Qmax.
 */
package com.prividex.tasks.sq1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Qmax;

@OptionTargetRule(rule = WarningRuleSuperaqua1Qmax.class)
public class WarnSuperaqua1Qmax extends BooleanOption {
    public WarnSuperaqua1Qmax() {
        super(ReadSq1Task.class);
    }

    @Override
    public String getKey() {
        return "qmax";
    }
}
