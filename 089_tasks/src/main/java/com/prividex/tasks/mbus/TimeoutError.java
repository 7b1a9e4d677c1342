/*
 * Task error for a timeout during execution; it gives translation keys for the title and the
 * description, and no resolution key.
 */
package com.prividex.tasks.mbus;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.TaskError;

public class TimeoutError extends AbstractTaskError implements TaskError {

	/**
	 * The annotation value is the default text shown for this key.
	 */
	@TranslationKey("Time out")
	public static final String EXECUTION_TIMEOUT_KEY = "key.executiontimeout";

	@TranslationKey("Time out has happened during task execution")
	public static final String EXECUTION_DESCRIPTION_KEY = "key.executiontimeoutdescription";

	public TimeoutError() {
		// Passes null as the first base argument and the title key as the second.
		super(null, EXECUTION_TIMEOUT_KEY);
	}

    public String getDescriptionKey() {
        return EXECUTION_DESCRIPTION_KEY;
    }

    public String getResolutionKey() {
        return null;
    } 

}
