/*
 * Clone error for differing energy meter types, built only from its fixed translation keys.
 */
package com.prividex.tasks.errors;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.CloneError;

/**
 * Raised when source and target of a clone are different energy meter types.
 */
public class IncompatibleEnergyMeterTypeError extends CloneError {
	@TranslationKey("Incompatible energy meter type")
	private static final String MESSAGE = "key.incompatibleenergymetertype";
	@TranslationKey("The energy meter type of the target device differs from the source")
	private static final String DESCRIPTION = "key.incompatibleenergymetertypedescription";
	@TranslationKey("Use a target device of the same energy meter type")
	private static final String RESOLUTION = "key.incompatibleenergymetertyperesolution";

	public IncompatibleEnergyMeterTypeError() {
		// The detail is null because the error names no particular record or device.
		super(MESSAGE, null, DESCRIPTION, RESOLUTION);
	}
}
