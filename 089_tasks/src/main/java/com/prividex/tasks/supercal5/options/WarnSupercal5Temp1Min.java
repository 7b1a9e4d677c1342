/*
 * Boolean option under the key "temp1minerror", tied by OptionTargetRule to
 * WarningRuleSupercal5Temp1Min; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5Temp1Min;

@OptionTargetRule(rule = WarningRuleSupercal5Temp1Min.class)
public class WarnSupercal5Temp1Min extends BooleanOption {

	public WarnSupercal5Temp1Min() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "temp1minerror";
	}
}
