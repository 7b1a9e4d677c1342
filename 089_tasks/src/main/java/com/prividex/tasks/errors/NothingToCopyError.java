/*
 * Clone error for a clone that finds no record to write, built only from its fixed translation
 * keys.
 */
package com.prividex.tasks.errors;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.CloneError;

/**
 * Raised when a clone finds no record to write to the target.
 */
public class NothingToCopyError extends CloneError {
	@TranslationKey("Nothing to copy")
	private static final String MESSAGE = "key.nothingtocopy";
	@TranslationKey("The source holds no value that differs from the target device")
	private static final String DESCRIPTION = "key.nothingtocopydescription";
	@TranslationKey("Check the source configuration and the target device")
	private static final String RESOLUTION = "key.nothingtocopyresolution";

	public NothingToCopyError() {
		// Null detail, since no particular record is named.
		super(MESSAGE, null, DESCRIPTION, RESOLUTION);
	}
}
