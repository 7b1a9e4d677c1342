/*
 * Defines a boolean option keyed "fraud". It is scoped to ReadSq1Task through the superclass
 * constructor and tied by @OptionTargetRule to WarningRuleSuperaqua1Fraud.
 */
package com.prividex.tasks.sq1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Fraud;

@OptionTargetRule(rule = WarningRuleSuperaqua1Fraud.class)
public class WarnSuperaqua1Fraud extends BooleanOption {
    public WarnSuperaqua1Fraud() {
        super(ReadSq1Task.class);
    }

    @Override
    public String getKey() {
        return "fraud";
    }
}
