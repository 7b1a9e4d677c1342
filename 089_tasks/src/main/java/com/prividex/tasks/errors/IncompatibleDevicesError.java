/*
 * Clone error for mismatched devices. It keeps the source device as oldDevice and the target as
 * newDevice, puts both into its detail text and fills them into the translated info line.
 */
package com.prividex.tasks.errors;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.tasks.api.CloneError;
import com.prividex.tasks.api.InfoProvider;
import com.prividex.tasks.api.warnings.KnownDevice;

/**
 * Raised when source and target of a clone are different devices; names both.
 */
public class IncompatibleDevicesError extends CloneError implements InfoProvider {
	@TranslationKey("Incompatible devices")
	private static final String MESSAGE = "key.incompatibledevices";
	@TranslationKey("The target device is not of the same type as the source")
	private static final String DESCRIPTION = "key.incompatibledevicesdescription";
	@TranslationKey("Use a target device of the same type")
	private static final String RESOLUTION = "key.incompatibledevicesresolution";
	@TranslationKey("Source: %s, target: %s")
	private static final String INFO = "key.incompatibledevicesinfo";

	/**
	 * The source device of the clone, printed first in the info line.
	 */
	private final KnownDevice oldDevice;
	/**
	 * The target device of the clone, printed second.
	 */
	private final KnownDevice newDevice;

	public IncompatibleDevicesError(KnownDevice oldDevice, KnownDevice newDevice) {
		// The detail is the two devices' toString results joined with " / ", source first.
		super(MESSAGE, oldDevice + " / " + newDevice, DESCRIPTION, RESOLUTION);
		this.oldDevice = oldDevice;
		this.newDevice = newDevice;
	}

	public KnownDevice getOldDevice() {
		return oldDevice;
	}

	public KnownDevice getNewDevice() {
		return newDevice;
	}

	@Override
	public String formatInfo(Translator translator) {
		// Translates the INFO key first, then fills its two placeholders in source, target order.
		return String.format(translator.getString(INFO), oldDevice, newDevice);
	}
}
