/*
 * Built like MissingHwError, but it implements TaskWarning and lowers its own severity to a
 * warning. It names the unconfigured line both as detail and in the translated info line.
 */
package com.prividex.tasks.errors;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.tasks.api.CloneError;
import com.prividex.tasks.api.InfoProvider;
import com.prividex.tasks.api.TaskWarning;

/**
 * A warning, not an error: the target has the module but its line is not configured; names the line.
 */
public class MissingHwWarning extends CloneError implements TaskWarning, InfoProvider {
	@TranslationKey("Line not configured")
	private static final String MESSAGE = "key.missinghwwarning";
	@TranslationKey("The target device has the module, but its line is not configured")
	private static final String DESCRIPTION = "key.missinghwwarningdescription";
	@TranslationKey("Configure the line on the target device")
	private static final String RESOLUTION = "key.missinghwwarningresolution";
	@TranslationKey("Not configured: %s")
	private static final String INFO = "key.missinghwwarninginfo";

	/**
	 * The name of the unconfigured line, kept for formatInfo.
	 */
	private final String what;

	public MissingHwWarning(String what) {
		super(MESSAGE, what, DESCRIPTION, RESOLUTION);
		this.what = what;
		// Set after the super call so that this severity replaces whatever CloneError's
		// constructor set.
		this.severity = Severity.WARNING;
	}

	@Override
	public String formatInfo(Translator translator) {
		// Translates the INFO key, then fills its single placeholder with the line's name.
		return String.format(translator.getString(INFO), what);
	}
}
