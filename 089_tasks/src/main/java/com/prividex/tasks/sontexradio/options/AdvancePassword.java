/*
 * A password option bound to Write556Task with its own label key. It reports the advanced access
 * level as never granted.
 */
package com.prividex.tasks.sontexradio.options;

import com.prividex.tasks.api.options.PasswordOption;
import com.prividex.tasks.sontexradio.Write556Task;

/**
 * Password option of the 556 write task that unlocks its advanced parameters. The project holds no
 * advanced password, so the advanced access level is never granted.
 */
public class AdvancePassword extends PasswordOption {

	public AdvancePassword() {
		// The Write556Task class is passed to PasswordOption.
		super(Write556Task.class);
	}

	@Override
	public String getKey() {
		return "option.device556.password.label";
	}

	public boolean isAdvanceAccessLevel() {
		// Always false, whatever password is entered.
		return false;
	}
}
