/*
 * Defines a boolean option for ReadSq1Task, linked to WarningRuleSuperaqua1EndOfLife. Its key
 * "sq1_endoflife" is the same string as that rule's ENDOFLIFE_ERROR_STR translation key.
 */
package com.prividex.tasks.sq1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1EndOfLife;

@OptionTargetRule(rule = WarningRuleSuperaqua1EndOfLife.class)
public class WarnSuperaqua1EndOfLife extends BooleanOption {
    public WarnSuperaqua1EndOfLife() {
        super(ReadSq1Task.class);
    }

    @Override
    public String getKey() {
        return "sq1_endoflife";
    }
}
