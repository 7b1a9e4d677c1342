/*
 * Boolean option stored under the key "meteroversized" and tied by the OptionTargetRule annotation
 * to WarningRuleZriMicroMeterOversized; the constructor hands null to BooleanOption.
 */
package com.prividex.tasks.sontexradio.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleZriMicroMeterOversized;

@OptionTargetRule(rule = WarningRuleZriMicroMeterOversized.class)
public class WarnZriMicroMeterOversized extends BooleanOption {

    public WarnZriMicroMeterOversized() {
        super(null);
    }

    public String getKey() {
        return "meteroversized";
    }
}
