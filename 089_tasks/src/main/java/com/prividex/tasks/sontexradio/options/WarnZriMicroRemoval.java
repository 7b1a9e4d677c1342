/*
 * Boolean option stored under the key "removalwarning" and tied by the OptionTargetRule annotation
 * to WarningRuleZriMicroRemoval; the constructor hands null to BooleanOption.
 */
package com.prividex.tasks.sontexradio.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleZriMicroRemoval;

@OptionTargetRule(rule = WarningRuleZriMicroRemoval.class)
public class WarnZriMicroRemoval extends BooleanOption {

    public WarnZriMicroRemoval() {
        super(null);
    }

    public String getKey() {
        return "removalwarning";
    }
}
