/*
 * Clone error for differing radio types, built only from its fixed translation keys.
 */
package com.prividex.tasks.errors;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.CloneError;

/**
 * Raised when source and target of a clone have different radio types.
 */
public class IncompatibleRadioTypeError extends CloneError {
	@TranslationKey("Incompatible radio type")
	private static final String MESSAGE = "key.incompatibleradiotype";
	@TranslationKey("The radio type of the target device differs from the source")
	private static final String DESCRIPTION = "key.incompatibleradiotypedescription";
	@TranslationKey("Use a target device with the same radio type")
	private static final String RESOLUTION = "key.incompatibleradiotyperesolution";

	public IncompatibleRadioTypeError() {
		// No detail is passed, since the error names nothing beyond the radio type mismatch.
		super(MESSAGE, null, DESCRIPTION, RESOLUTION);
	}
}
