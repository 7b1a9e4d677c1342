/*
 * Wraps an exception raised during task execution as a task error that carries translation keys
 * for its message, description and resolution. The TranslationKey annotations give the default
 * text for each key.
 */
package com.prividex.tasks.mbus;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.TaskError;

public class MbusTaskExecutionError extends AbstractTaskError implements TaskError {

    @TranslationKey("Exception during execution")
    public static final String MESSAGE_KEY = "key.taskexecutionfailed";

    @TranslationKey("Task execution has failed because an exception has been raised")
    public static final String DESCRIPTION_KEY = "key.taskexecutionfaileddescription";

    @TranslationKey("Inspect the exception message, possibly available in log, to determine the root cause.")
    public static final String RESOLUTION_KEY = "key.taskexecutionfailedresolution";

    public MbusTaskExecutionError(final Exception e) {
        // The message key goes to the base class together with the exception; the description and
        // resolution keys come from the getters below.
        super(e, MESSAGE_KEY);
    }

    /**
     * @return {@link #DESCRIPTION_KEY}
     */
    public String getDescriptionKey() {
        return DESCRIPTION_KEY;
    }

    /**
     * @return {@link #RESOLUTION_KEY}
     */
    public String getResolutionKey() {
        return RESOLUTION_KEY;
    }
}
