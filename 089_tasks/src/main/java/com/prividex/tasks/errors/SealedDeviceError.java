/*
 * Clone error for a sealed target device, built only from its fixed translation keys.
 */
package com.prividex.tasks.errors;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.CloneError;

/**
 * Raised when the target device of a clone is sealed.
 */
public class SealedDeviceError extends CloneError {
	@TranslationKey("Sealed device")
	private static final String MESSAGE = "key.sealeddevice";
	@TranslationKey("The target device is sealed and its configuration cannot be changed")
	private static final String DESCRIPTION = "key.sealeddevicedescription";
	@TranslationKey("Use a target device that is not sealed")
	private static final String RESOLUTION = "key.sealeddeviceresolution";

	public SealedDeviceError() {
		// Null detail; the error names no record.
		super(MESSAGE, null, DESCRIPTION, RESOLUTION);
	}
}
