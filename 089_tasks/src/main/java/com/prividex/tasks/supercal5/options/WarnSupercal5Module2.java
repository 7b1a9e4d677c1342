/*
 * Boolean option under the key "mod2error", tied by OptionTargetRule to
 * WarningRuleSupercal5Module2; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5Module2;

@OptionTargetRule(rule = WarningRuleSupercal5Module2.class)
public class WarnSupercal5Module2 extends BooleanOption {

	public WarnSupercal5Module2() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "mod2error";
	}
}
