/*
 * Task error that passes all its arguments unchanged to SimpleTaskError.
 */
package com.prividex.tasks.impl;

import com.prividex.tasks.api.SimpleTaskError;
import com.prividex.tasks.api.rules.Rule;

public class GenericTaskError extends SimpleTaskError {

	public GenericTaskError(Exception e, String messageKey, String descriptionKey, String resolutionKey,
			Class callerClass, Rule caller) {
		super(e, messageKey, descriptionKey, resolutionKey, callerClass, caller);
	}

}
