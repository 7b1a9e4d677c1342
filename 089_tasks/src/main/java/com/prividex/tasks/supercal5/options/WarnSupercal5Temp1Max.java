/*
 * Boolean option under the key "temp1maxerror", tied by OptionTargetRule to
 * WarningRuleSupercal5Temp1Max; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5Temp1Max;

@OptionTargetRule(rule = WarningRuleSupercal5Temp1Max.class)
public class WarnSupercal5Temp1Max extends BooleanOption {

	public WarnSupercal5Temp1Max() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "temp1maxerror";
	}
}
