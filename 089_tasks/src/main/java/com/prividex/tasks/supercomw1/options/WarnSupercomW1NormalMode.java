/*
 * Boolean option keyed "w1_normalmodeerror", tied by @OptionTargetRule to
 * WarningRuleSupercomW1NormalMode; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercomw1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1NormalMode;

@OptionTargetRule(
		rule=WarningRuleSupercomW1NormalMode.class
)
public class WarnSupercomW1NormalMode extends BooleanOption {

	public WarnSupercomW1NormalMode() {
		super(null);
	}

	public String getKey() {
		return "w1_normalmodeerror";
	}

}
