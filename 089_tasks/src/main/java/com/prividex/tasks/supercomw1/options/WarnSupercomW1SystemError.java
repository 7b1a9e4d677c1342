/*
 * Boolean option keyed "w1_systemerror", tied by @OptionTargetRule to
 * WarningRuleSupercomW1SystemError; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercomw1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1SystemError;

@OptionTargetRule(
		rule=WarningRuleSupercomW1SystemError.class
)
public class WarnSupercomW1SystemError extends BooleanOption {

	public WarnSupercomW1SystemError() {
		super(null);
	}

	public String getKey() {
		return "w1_systemerror";
	}

}
