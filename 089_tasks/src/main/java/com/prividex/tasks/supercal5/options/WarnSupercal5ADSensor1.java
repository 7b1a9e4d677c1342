/*
 * Boolean option under the key "adsensor1error", tied by OptionTargetRule to
 * WarningRuleSupercal5ADSensor1; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5ADSensor1;

@OptionTargetRule(rule = WarningRuleSupercal5ADSensor1.class)
public class WarnSupercal5ADSensor1 extends BooleanOption {

	public WarnSupercal5ADSensor1() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "adsensor1error";
	}
}
