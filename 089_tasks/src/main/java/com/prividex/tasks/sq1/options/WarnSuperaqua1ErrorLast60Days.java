/*
 * Defines a boolean option for ReadSq1Task, linked to WarningRuleSuperaqua1ErrorLast60Days. Its
 * key "errorlast60days" is the same string as that rule's LAST60DAYS_ERROR_STR translation key.
 */
package com.prividex.tasks.sq1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1ErrorLast60Days;

@OptionTargetRule(rule = WarningRuleSuperaqua1ErrorLast60Days.class)
public class WarnSuperaqua1ErrorLast60Days extends BooleanOption {
    public WarnSuperaqua1ErrorLast60Days() {
        super(ReadSq1Task.class);
    }

    @Override
    public String getKey() {
        return "errorlast60days";
    }
}
