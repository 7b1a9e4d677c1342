/*
 * Builds task warnings from message, description and resolution keys plus a severity. The shorter
 * constructors chain into the five-argument one, setting missing keys and the resource class to
 * null and the severity to WARNING by default. The six-argument constructor stands apart and also
 * hands a rule to AbstractTaskAlert.
 */
package com.prividex.tasks.api;

import com.prividex.tasks.api.rules.Rule;

public class SimpleTaskWarning
        extends AbstractTaskAlert
        implements TaskWarning {

	public SimpleTaskWarning(String messageKey) {
		this(messageKey, null, null, Severity.WARNING);
	}

	public SimpleTaskWarning(String messageKey, TaskWarning.Severity severity) {
		this(messageKey, null, null, severity);
	}

	public SimpleTaskWarning(String messageKey, String descriptionKey, Severity severity) {
		this(messageKey, descriptionKey, null, severity);
	}

	public SimpleTaskWarning(String messageKey, String descriptionKey, String resolutionKey, Severity severity) {
		this(messageKey, descriptionKey, resolutionKey, severity, null);
	}

	public SimpleTaskWarning(String messageKey, String descriptionKey, String resolutionKey, Class resourceClass) {
		this(messageKey, descriptionKey, resolutionKey, TaskWarning.Severity.WARNING, resourceClass);
	}

	public SimpleTaskWarning(String messageKey, String descriptionKey, String resolutionKey, Severity severity, Class resourceClass) {
		super(messageKey, descriptionKey, resolutionKey, resourceClass);
		// Assigned after super() returns because the parent constructors take no severity; the
		// field itself is inherited from AbstractTaskAlert.
		this.severity = severity;
	}

	public SimpleTaskWarning(String messageKey, String descriptionKey, String resolutionKey, Severity severity, Class resourceClass, Rule rule) {
		super(messageKey, descriptionKey, resolutionKey, resourceClass, rule);
		this.severity = severity;
	}
}
