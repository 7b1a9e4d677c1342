/*
 * Boolean option stored under the key "removalpastwarning" and tied by the OptionTargetRule
 * annotation to WarningRuleZriMicroRemovalPast; the constructor hands null to BooleanOption.
 */
package com.prividex.tasks.sontexradio.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleZriMicroRemovalPast;

@OptionTargetRule(rule = WarningRuleZriMicroRemovalPast.class)
public class WarnZriMicroRemovalPast extends BooleanOption {

    public WarnZriMicroRemovalPast() {
        super(null);
    }

    public String getKey() {
        return "removalpastwarning";
    }
}
