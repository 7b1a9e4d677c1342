/*
 * Boolean option stored under the key "backflowpastwarning" and tied by the OptionTargetRule
 * annotation to WarningRuleZriMicroBackflowPast; the constructor hands null to BooleanOption.
 */
package com.prividex.tasks.sontexradio.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleZriMicroBackflowPast;

@OptionTargetRule(rule = WarningRuleZriMicroBackflowPast.class)
public class WarnZriMicroBackflowPast extends BooleanOption {

    public WarnZriMicroBackflowPast() {
        super(null);
    }

    public String getKey() {
        return "backflowpastwarning";
    }
}
