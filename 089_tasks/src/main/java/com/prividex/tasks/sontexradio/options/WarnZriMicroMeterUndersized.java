/*
 * Boolean option stored under the key "meterundersized" and tied by the OptionTargetRule
 * annotation to WarningRuleZriMicroMeterUndersized; the constructor hands null to BooleanOption.
 */
package com.prividex.tasks.sontexradio.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleZriMicroMeterUndersized;

@OptionTargetRule(rule = WarningRuleZriMicroMeterUndersized.class)
public class WarnZriMicroMeterUndersized extends BooleanOption {

    public WarnZriMicroMeterUndersized() {
        super(null);
    }

    public String getKey() {
        return "meterundersized";
    }
}
