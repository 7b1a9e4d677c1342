/*
 * Boolean option stored under the key "tamperpastwarning" and tied by the OptionTargetRule
 * annotation to WarningRuleZriMicroTamperPast; the constructor hands null to BooleanOption.
 */
package com.prividex.tasks.sontexradio.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleZriMicroTamperPast;

@OptionTargetRule(rule = WarningRuleZriMicroTamperPast.class)
public class WarnZriMicroTamperPast extends BooleanOption {

    public WarnZriMicroTamperPast() {
        super(null);
    }

    public String getKey() {
        return "tamperpastwarning";
    }
}
