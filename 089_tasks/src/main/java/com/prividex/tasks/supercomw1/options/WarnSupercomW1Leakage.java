/*
 * Boolean option keyed "w1_leakageerror", tied by @OptionTargetRule to
 * WarningRuleSupercomW1Leakage; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercomw1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Leakage;

@OptionTargetRule(
		rule=WarningRuleSupercomW1Leakage.class
)
public class WarnSupercomW1Leakage extends BooleanOption {

	public WarnSupercomW1Leakage() {
		super(null);
	}

	public String getKey() {
		return "w1_leakageerror";
	}

}
