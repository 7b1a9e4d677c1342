/*
 * Boolean option under the key "adref1error", tied by OptionTargetRule to
 * WarningRuleSupercal5ADRef1; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5ADRef1;

@OptionTargetRule(rule = WarningRuleSupercal5ADRef1.class)
public class WarnSupercal5ADRef1 extends BooleanOption {

	public WarnSupercal5ADRef1() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "adref1error";
	}
}
