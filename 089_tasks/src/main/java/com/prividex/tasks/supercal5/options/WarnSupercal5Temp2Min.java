/*
 * Boolean option under the key "temp2minerror", tied by OptionTargetRule to
 * WarningRuleSupercal5Temp2Min; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5Temp2Min;

@OptionTargetRule(rule = WarningRuleSupercal5Temp2Min.class)
public class WarnSupercal5Temp2Min extends BooleanOption {
	
	public WarnSupercal5Temp2Min() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "temp2minerror";
	}
}
