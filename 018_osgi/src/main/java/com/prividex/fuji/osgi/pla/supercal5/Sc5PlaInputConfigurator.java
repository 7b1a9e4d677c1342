/*
 * Declares what every PLA input configurator offers: the input it edits, its selector and its
 * numeric value. It also defines the comparator symbols and the IN/NOT IN translation keys that
 * the editors show.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.supercal5.Supercal5PlaInputSelector;

public interface Sc5PlaInputConfigurator extends Configurator<Sc5PlaInput> {
	public final static String LOWER_THAN = " < ";
	public final static String GREATER_OR_LOWER_THAN = " \u2265 ";
	public final static String EQUAL = "=";
	public final static String NOT_EQUAL = "\u2260";

	/**
	 * The field values are lookup keys, not display text; getComparator passes them to the
	 * translator.
	 */
	@TranslationKey(value = "IN")
	public final static String IN="key.pla_in";
	@TranslationKey(value = "NOT IN")
	public final static String NOT_IN="key.pla_not_in";

	void setInput(Sc5PlaInput input);
	Sc5PlaInput getInput();
	Supercal5PlaInputSelector getSelector();
	Long getValue();

}
