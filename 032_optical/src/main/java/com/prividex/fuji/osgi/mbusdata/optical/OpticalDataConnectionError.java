/*
 * Task error for a failed optical data connection: it wraps the causing exception with a key whose
 * default text is "Task execution failed with exception".
 */
package com.prividex.fuji.osgi.mbusdata.optical;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.TaskError;

public class OpticalDataConnectionError extends AbstractTaskError implements TaskError {
	@TranslationKey("Task execution failed with exception")
	public final static String MESSAGE_KEY = "key.taskexecutionfailed";

	public OpticalDataConnectionError(Exception e) {
		super(e, MESSAGE_KEY);
	}

}
