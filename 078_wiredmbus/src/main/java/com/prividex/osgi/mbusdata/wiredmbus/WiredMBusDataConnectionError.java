package com.prividex.osgi.mbusdata.wiredmbus;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.TaskError;

/**
 * 
 * Task error raised when a wired M-Bus data connection fails with an exception.
 * 
 */
public class WiredMBusDataConnectionError extends AbstractTaskError implements TaskError {

    @TranslationKey("Task execution failed with exception")
    public static final String MESSAGE_KEY = "key.taskexecutionfailed";	
			
    /**
     * Wraps the exception with the shared "task execution failed" message key, so every failure
     * shows the same translated text.
     */
    public WiredMBusDataConnectionError(Exception exception) {
        super(exception, MESSAGE_KEY);
    }
}
