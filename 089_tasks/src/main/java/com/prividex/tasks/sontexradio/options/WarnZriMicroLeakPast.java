/*
 * Boolean option stored under the key "leakpastwarning" and tied by the OptionTargetRule
 * annotation to WarningRuleZriMicroLeakPast; the constructor hands null to BooleanOption.
 */
package com.prividex.tasks.sontexradio.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleZriMicroLeakPast;

@OptionTargetRule(rule = WarningRuleZriMicroLeakPast.class)
public class WarnZriMicroLeakPast extends BooleanOption {

    public WarnZriMicroLeakPast() {
        super(null);
    }

    public String getKey() {
        return "leakpastwarning";
    }
}
