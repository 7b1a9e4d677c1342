/*
 * Convenience constructors for a task error fill their missing arguments with null and funnel into
 * the six-argument constructor. That constructor passes everything to AbstractTaskError, with null
 * in the third slot.
 */
package com.prividex.tasks.api;

import com.prividex.tasks.api.rules.Rule;

public class SimpleTaskError extends AbstractTaskError {

	public SimpleTaskError(String messageKey) {
		this(null, messageKey, null, null, null, null);
	}

	public SimpleTaskError(Exception e, String messageKey) {
		this(e, messageKey, null, null, null, null);
	}

	public SimpleTaskError(String messageKey, String descriptionKey, String resolutionKey, Class resourceClass) {
		this(null, messageKey, descriptionKey, resolutionKey, resourceClass, null);
	}

	public SimpleTaskError(Exception e, String messageKey, String descriptionKey, String resolutionKey, Class resourceClass, Rule rule) {
		super(e, messageKey, null, descriptionKey, resolutionKey, resourceClass, rule);
	}
}
