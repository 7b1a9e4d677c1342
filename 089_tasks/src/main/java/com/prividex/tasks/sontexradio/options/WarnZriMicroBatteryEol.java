/*
 * Boolean option stored under the key "batteryeolwarning" and tied by the OptionTargetRule
 * annotation to WarningRuleZriMicroBatteryEol; the constructor hands null to BooleanOption.
 */
package com.prividex.tasks.sontexradio.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleZriMicroBatteryEol;

@OptionTargetRule(rule = WarningRuleZriMicroBatteryEol.class)
public class WarnZriMicroBatteryEol extends BooleanOption {

    public WarnZriMicroBatteryEol() {
        super(null);
    }

    public String getKey() {
        return "batteryeolwarning";
    }
}
