/*
 * Boolean option stored under the key "meterblockedpastwarning" and tied by the OptionTargetRule
 * annotation to WarningRuleZriMicroMeterBlockedPast; the constructor hands null to BooleanOption.
 */
package com.prividex.tasks.sontexradio.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleZriMicroMeterBlockedPast;

@OptionTargetRule(rule = WarningRuleZriMicroMeterBlockedPast.class)
public class WarnZriMicroMeterBlockedPast extends BooleanOption {

    public WarnZriMicroMeterBlockedPast() {
        super(null);
    }

    public String getKey() {
        return "meterblockedpastwarning";
    }
}
