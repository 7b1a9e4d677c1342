/*
 * Clone error naming the record that differs between source and target. The name serves both as
 * the error's detail and as the argument of its translated info line.
 */
package com.prividex.tasks.errors;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.tasks.api.CloneError;
import com.prividex.tasks.api.InfoProvider;

/**
 * Raised when a record that must be equal on source and target differs; names the record.
 */
public class IncompatibleValuesError extends CloneError implements InfoProvider {
	@TranslationKey("Incompatible values")
	private static final String MESSAGE = "key.incompatiblevalues";
	@TranslationKey("A value that must be equal on both devices differs")
	private static final String DESCRIPTION = "key.incompatiblevaluesdescription";
	@TranslationKey("Use a target device with the same setting")
	private static final String RESOLUTION = "key.incompatiblevaluesresolution";
	@TranslationKey("Record: %s")
	private static final String INFO = "key.incompatiblevaluesinfo";

	/**
	 * The record name, kept for formatInfo.
	 */
	private final String what;

	public IncompatibleValuesError(String what) {
		// The same record name goes to the superclass as detail text.
		super(MESSAGE, what, DESCRIPTION, RESOLUTION);
		this.what = what;
	}

	@Override
	public String formatInfo(Translator translator) {
		// Translates the INFO key, then fills its single placeholder with the record name.
		return String.format(translator.getString(INFO), what);
	}
}
