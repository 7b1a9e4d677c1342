/*
 * Boolean option keyed "w1_magneticfraudinthtepast", tied by @OptionTargetRule to
 * WarningRuleSupercomW1MagneticFraudInPast; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercomw1.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercomw1.warnings.WarningRuleSupercomW1MagneticFraudInPast;

@OptionTargetRule(
		rule=WarningRuleSupercomW1MagneticFraudInPast.class
)
public class WarnSupercomW1MagneticFraudInPast extends BooleanOption {

	public WarnSupercomW1MagneticFraudInPast() {
		super(null);
	}

	public String getKey() {
		return "w1_magneticfraudinthtepast";
	}

}
