/*
 * Boolean option under the key "adtempsumerror", tied by OptionTargetRule to
 * WarningRuleSupercal5ADTempSum; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.WarningRuleSupercal5ADTempSum;

@OptionTargetRule(rule = WarningRuleSupercal5ADTempSum.class)
public class WarnSupercal5ADTempSum extends BooleanOption {

	public WarnSupercal5ADTempSum() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "adtempsumerror";
	}
}
