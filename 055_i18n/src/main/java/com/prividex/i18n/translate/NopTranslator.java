/*
 * Fallback Translator that looks nothing up. A string key or an enum constant's name comes back
 * wrapped in exclamation marks, and only the root locale is ever reported.
 */
package com.prividex.i18n.translate;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NopTranslator implements Translator {
	private static final Logger LOG = LoggerFactory.getLogger(NopTranslator.class);

	// default:
	static NopTranslator Instance = new NopTranslator();

	@Override
	public List<Locale> getAvailableLocales() {
		// only default!
		return Arrays.asList(Locale.ROOT);
	}

	@Override
	public <T extends Enum<T>> String getString(T e) {
		// The lookup uses the constant name, so a constant named RED yields "!RED!".
		return wrap(e.name());
	}

	@Override
	public String getString(String key) {
		LOG.info("NopTranslator getString() called with :" + key);
		return wrap(key);
	}

	private String wrap(String s) {
		return "!" + s + "!";
	}

	@Override
	public ResourceBundle getCurrentBundle() {
		// No bundle backs this translator, so callers receive null.
		return null;
	}

	@Override
	public Locale getCurrentLocale() {
		return Locale.ROOT;
	}
}
