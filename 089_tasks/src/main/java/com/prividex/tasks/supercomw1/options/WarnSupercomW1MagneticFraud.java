/*
 * Boolean option keyed "w1_magneticfrauderror", tied by @OptionTargetRule to
 * WarningRuleSupercomW1MagneticFraud; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercomw1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1MagneticFraud;

@OptionTargetRule(
		rule=WarningRuleSupercomW1MagneticFraud.class
)
public class WarnSupercomW1MagneticFraud extends BooleanOption {

	public WarnSupercomW1MagneticFraud() {
		super(null);
	}

	public String getKey() {
		return "w1_magneticfrauderror";
	}

}
