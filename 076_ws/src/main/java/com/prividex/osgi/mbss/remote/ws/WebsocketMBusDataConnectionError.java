/*
 * Task error that wraps an exception from a websocket M-Bus data connection under one translatable
 * message key.
 */
package com.prividex.osgi.mbss.remote.ws;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.TaskError;

public class WebsocketMBusDataConnectionError extends AbstractTaskError implements TaskError {
	@TranslationKey ("Task execution failed with exception")
	public static final String MESSAGE_KEY = "key.taskexecutionfailed";
	
	public WebsocketMBusDataConnectionError(Exception e) {
		super(e,MESSAGE_KEY);
	}
}
