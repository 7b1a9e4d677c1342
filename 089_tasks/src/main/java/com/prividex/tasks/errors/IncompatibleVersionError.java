/*
 * Clone error for a target version that does not match the source, built only from its fixed
 * translation keys.
 */
package com.prividex.tasks.errors;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.CloneError;

/**
 * Raised when the version of the target device does not match the source.
 */
public class IncompatibleVersionError extends CloneError {
	@TranslationKey("Incompatible version")
	private static final String MESSAGE = "key.invalidversion";
	@TranslationKey("The version of the target device does not allow this configuration")
	private static final String DESCRIPTION = "key.invalidversiondescription";
	@TranslationKey("Use a target device with the same or a newer version")
	private static final String RESOLUTION = "key.invalidversionresolution";

	public IncompatibleVersionError() {
		// No detail is passed, so neither version is named.
		super(MESSAGE, null, DESCRIPTION, RESOLUTION);
	}
}
