/*
 * Boolean option under the key "invalidpassword", tied by OptionTargetRule to the error rule
 * ErrorRuleSupercal5InvalidPassword; its constructor passes null to BooleanOption.
 */
package com.prividex.tasks.supercal5.options;

import com.prividex.tasks.api.options.BooleanOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.supercal5.warnings.ErrorRuleSupercal5InvalidPassword;

@OptionTargetRule(rule = ErrorRuleSupercal5InvalidPassword.class)
public class WarnSupercal5InvalidPassword extends BooleanOption {

	public WarnSupercal5InvalidPassword() {
		super(null);
	}
	
	@Override
	public String getKey() {
		return "invalidpassword";
	}
}
