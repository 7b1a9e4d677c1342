/*
 * Boolean option keyed "w1_zeroflowerror", tied by @OptionTargetRule to
 * WarningRuleSupercomW1ZeroFlow; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercomw1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1ZeroFlow;

@OptionTargetRule(
		rule=WarningRuleSupercomW1ZeroFlow.class
)
public class WarnSupercomW1ZeroFlow extends BooleanOption {

	public WarnSupercomW1ZeroFlow() {
		super(null);
	}

	public String getKey() {
		return "w1_zeroflowerror";
	}

}
