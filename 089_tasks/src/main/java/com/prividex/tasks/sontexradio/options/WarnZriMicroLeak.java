/*
 * Boolean option stored under the key "leakwarning" and tied by the OptionTargetRule annotation to
 * WarningRuleZriMicroLeak; the constructor hands null to BooleanOption.
 */
package com.prividex.tasks.sontexradio.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleZriMicroLeak;

@OptionTargetRule(rule = WarningRuleZriMicroLeak.class)
public class WarnZriMicroLeak extends BooleanOption {

    public WarnZriMicroLeak() {
        super(null);
    }

    public String getKey() {
        return "leakwarning";
    }
}
