/*
 * Wraps an exception from a virtual data connection as a task error that carries the translation
 * key for a generic execution-failure message.
 */
package com.prividex.fuji.osgi.virtualdevice.settings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.TaskError;

public class VirtualDataConnectionError extends AbstractTaskError implements TaskError {

    @TranslationKey("Task execution failed with exception")
    public static final String MESSAGE_KEY = "key.taskexecutionfailed";

    public VirtualDataConnectionError(Exception e) {
	super(e, MESSAGE_KEY);
    }

}
