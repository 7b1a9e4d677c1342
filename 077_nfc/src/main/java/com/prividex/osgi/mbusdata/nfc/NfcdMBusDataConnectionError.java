/*
 * Task error that wraps the exception raised while an NFC M-Bus task ran. It carries translation
 * keys for its message, description and resolution. The message key goes to the base constructor,
 * and the other two are returned by the overridden getters.
 */
package com.prividex.osgi.mbusdata.nfc;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.TaskError;

public class NfcdMBusDataConnectionError extends AbstractTaskError implements TaskError {

	/**
	 * Each annotation pairs the key below it with its default English text.
	 */
	@TranslationKey("Task execution failed with exception")
	public final static String MESSAGE_KEY = "key.taskexecutionfailed";
	@TranslationKey("Task execution has failed because an exception has been raised")
	public final static String DESCRIPTION_KEY = "key.taskexecutionfaileddescription";
	@TranslationKey("Inspect the exception message, possibly available in log, to determine the root cause.")
	public final static String RESOLUTION_KEY = "key.taskexecutionfailedresolution";
	
	public NfcdMBusDataConnectionError(Exception e) {
		super(e, MESSAGE_KEY);
	}

	@Override
	public String getDescriptionKey() {
		return DESCRIPTION_KEY;
	}

	@Override
	public String getResolutionKey() {
		return RESOLUTION_KEY;
	}
}
