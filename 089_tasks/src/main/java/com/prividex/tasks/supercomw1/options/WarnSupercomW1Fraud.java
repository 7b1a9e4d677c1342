/*
 * Boolean option keyed "w1_frauderror", tied by @OptionTargetRule to WarningRuleSupercomW1Fraud;
 * its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercomw1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Fraud;

@OptionTargetRule(
		rule=WarningRuleSupercomW1Fraud.class
)
public class WarnSupercomW1Fraud extends BooleanOption {

	public WarnSupercomW1Fraud() {
		super(null);
	}

	public String getKey() {
		return "w1_frauderror";
	}

}
