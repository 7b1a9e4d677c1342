/*
 * Lets a PLA input select Supercal5 device errors from a list. The parent Sc5PlaListConfigurator
 * is set up with the ERROR selector; this class supplies every Supercal5DeviceErrors value as an
 * item, renders the selected ones as translated, comma-separated text, and provides a translated
 * name.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.supercal5.Supercal5DeviceErrors;
import com.prividex.tasks.supercal5.Supercal5PlaInputSelector;

import java.util.Arrays;
import java.util.List;

public class Sc5PlaErrorConfigurator extends Sc5PlaListConfigurator {

	@TranslationKey("Errors")
	private static final String KEY_ERRORS = "key.errors";
	private String myUiName;
	private TranslatorFactoryService translatorFactory;
	private Translator translator;

	public Sc5PlaErrorConfigurator(Sc5PlaInput input, Supercal731DataConnection conn, TranslatorFactoryService translatorFactory) {
		super(input, conn, Supercal5PlaInputSelector.ERROR, translatorFactory, KEY_ERRORS);
		// Without a factory passed in, the service is looked up through FxUtils, so the
		// one-argument constructor still gets translations.
		if (translatorFactory == null) {
			this.translatorFactory = FxUtils.getTranslatorService(Sc5PlaErrorConfigurator.class);
		} else {
			this.translatorFactory = translatorFactory;
		}

	}

	public Sc5PlaErrorConfigurator(Supercal731DataConnection conn) {
		this(null, conn, null);
	}

	@Override
	public List<Object> getItems() {
		return Arrays.asList(Supercal5DeviceErrors.values());
	}

	@Override
	public String getSelectedValues() {

		Translator t = translatorFactory.getTranslator(Supercal5DeviceErrors.class);
		StringBuffer ret = new StringBuffer(64);

		// Iterates in enum order, so the text order is fixed: two set errors A and B give "A, B",
		// and none set gives an empty string.
		for (Supercal5DeviceErrors o : Supercal5DeviceErrors.values()) {
			if (isSet(o)) {
				if (ret.length() > 0)
					ret.append(", ");
				ret.append(t.getString(o));
			}
		}
		return ret.toString();
	}

	@Override
	public String getName() {
		if (myUiName == null) {
			if (translator == null) {
				translator = translatorFactory.getTranslator(Sc5PlaErrorConfigurator.class);
			}
			if (translator != null) {
				myUiName = this.translator.getString(KEY_ERRORS);
			}
			// Falls back to the raw key when no translation exists; a successful lookup is cached
			// for later calls.
			if (myUiName == null) {
				return KEY_ERRORS;
			} else {
				return myUiName;
			}
		} else {
			return myUiName;
		}
	}
}
