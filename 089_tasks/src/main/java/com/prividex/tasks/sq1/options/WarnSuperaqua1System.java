/*
 * Defines a boolean option keyed "sensorsystemerror" for ReadSq1Task. Its @OptionTargetRule points
 * at WarningRuleSuperaqua1SystemError, whose name differs from this class's own name.
 */
package com.prividex.tasks.sq1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1SystemError;

@OptionTargetRule(rule = WarningRuleSuperaqua1SystemError.class)
public class WarnSuperaqua1System extends BooleanOption {
    public WarnSuperaqua1System() {
        super(ReadSq1Task.class);
    }

    @Override
    public String getKey() {
        return "sensorsystemerror";
    }
}
