/*
 * Boolean option under the key "adref2error", tied by OptionTargetRule to
 * WarningRuleSupercal5ADRef2; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5ADRef2;

@OptionTargetRule(rule = WarningRuleSupercal5ADRef2.class)
public class WarnSupercal5ADRef2 extends BooleanOption {

	public WarnSupercal5ADRef2() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "adref2error";
	}
}
