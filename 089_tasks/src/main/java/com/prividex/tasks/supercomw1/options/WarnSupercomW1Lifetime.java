/*
 * Boolean option keyed "w1_lifetimeerror", tied by @OptionTargetRule to
 * WarningRuleSupercomW1Lifetime; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercomw1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1Lifetime;

@OptionTargetRule(
		rule=WarningRuleSupercomW1Lifetime.class
)
public class WarnSupercomW1Lifetime extends BooleanOption {

	public WarnSupercomW1Lifetime() {
		super(null);
	}

	public String getKey() {
		return "w1_lifetimeerror";
	}

}
