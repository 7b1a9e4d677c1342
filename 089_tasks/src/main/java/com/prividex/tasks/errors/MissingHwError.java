/*
 * Clone error naming the input or output line that the configuration uses but the target lacks.
 * The name serves as detail and as the argument of the translated info line.
 */
package com.prividex.tasks.errors;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.tasks.api.CloneError;
import com.prividex.tasks.api.InfoProvider;

/**
 * Raised when the configuration uses an input or output the target device does not have; names it.
 */
public class MissingHwError extends CloneError implements InfoProvider {
	@TranslationKey("Missing hardware")
	private static final String MESSAGE = "key.missinghw";
	@TranslationKey("The configuration uses a line that the target device does not have")
	private static final String DESCRIPTION = "key.missinghwdescription";
	@TranslationKey("Use a target device with the module fitted")
	private static final String RESOLUTION = "key.missinghwresolution";
	@TranslationKey("Missing: %s")
	private static final String INFO = "key.missinghwinfo";

	/**
	 * The name of the missing line, kept for formatInfo.
	 */
	private final String what;

	public MissingHwError(String what) {
		// The same name is passed up as the error's detail.
		super(MESSAGE, what, DESCRIPTION, RESOLUTION);
		this.what = what;
	}

	@Override
	public String formatInfo(Translator translator) {
		// Translates the INFO key, then fills its single placeholder with the missing line's name.
		return String.format(translator.getString(INFO), what);
	}
}
