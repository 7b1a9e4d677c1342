/*
 * Boolean option under the key "mainpowercuterror", tied by OptionTargetRule to
 * WarningRuleSupercal5MainPowerCut; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5MainPowerCut;

@OptionTargetRule(rule = WarningRuleSupercal5MainPowerCut.class)
public class WarnSupercal5MainPowerCut extends BooleanOption {

	public WarnSupercal5MainPowerCut() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "mainpowercuterror";
	}
}
