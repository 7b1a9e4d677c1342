/*
 * Boolean option keyed "w1_frauded", tied by @OptionTargetRule to WarningRuleSupercomW1Frauded;
 * its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercomw1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Frauded;

@OptionTargetRule(
		rule=WarningRuleSupercomW1Frauded.class
)
public class WarnSupercomW1FraudInPast extends BooleanOption {

	public WarnSupercomW1FraudInPast() {
		super(null);
	}

	public String getKey() {
		return "w1_frauded";
	}

}
