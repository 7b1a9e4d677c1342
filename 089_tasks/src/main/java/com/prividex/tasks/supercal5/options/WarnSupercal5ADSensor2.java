/*
 * Boolean option under the key "adsensor2error", tied by OptionTargetRule to
 * WarningRuleSupercal5ADSensor2; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5ADSensor2;

@OptionTargetRule(rule = WarningRuleSupercal5ADSensor2.class)
public class WarnSupercal5ADSensor2 extends BooleanOption {

	public WarnSupercal5ADSensor2() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "adsensor2error";
	}
}
