/*
 * Boolean option stored under the key "burstwarning" and tied by the OptionTargetRule annotation
 * to WarningRuleZriMicroBurst; the constructor hands null to BooleanOption.
 */
package com.prividex.tasks.sontexradio.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleZriMicroBurst;

@OptionTargetRule(rule = WarningRuleZriMicroBurst.class)
public class WarnZriMicroBurst extends BooleanOption {

    public WarnZriMicroBurst() {
        super(null);
    }

    public String getKey() {
        return "burstwarning";
    }
}
