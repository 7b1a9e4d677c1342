/*
 * Boolean option under the key "temp2maxerror", tied by OptionTargetRule to
 * WarningRuleSupercal5Temp2Max; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5Temp2Max;

@OptionTargetRule(rule = WarningRuleSupercal5Temp2Max.class)
public class WarnSupercal5Temp2Max extends BooleanOption {

	public WarnSupercal5Temp2Max() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "temp2maxerror";
	}
}
