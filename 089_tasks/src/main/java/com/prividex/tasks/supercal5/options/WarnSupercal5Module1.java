/*
 * Boolean option under the key "mod1error", tied by OptionTargetRule to
 * WarningRuleSupercal5Module1; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5Module1;

@OptionTargetRule(rule = WarningRuleSupercal5Module1.class)
public class WarnSupercal5Module1 extends BooleanOption {

	public WarnSupercal5Module1() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "mod1error";
	}
}
