/*
 * Makes the calculator grid available as an OSGi VerifyContent screen. It needs the VerifyService
 * and the translator factory, and both are bound statically before activation. The grid is built
 * on the first getContent call and the same instance is returned after that.
 */
package com.prividex.fuji.osgi.ui.verify;

import com.prividex.fuji.osgi.verify.api.VerifyService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.metrology.screen.verify.VerifyContent;

import javafx.scene.Node;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
public class VerifyCalcuratorScreen implements VerifyContent {
	private VerifyCalculatorGrid calculatorGrid;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private VerifyService verifier;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactory;
	
	protected static final Logger logs = LoggerFactory.getLogger(VerifyCalcuratorScreen.class);

	private static final String DEFAULT_CALCULATOR_SENSORS_NAME = "Calculator sensors";

	/**
	 * Links the lookup key to its default English text for the translation tooling.
	 */
	@TranslationKey(DEFAULT_CALCULATOR_SENSORS_NAME)
	private static final String KEY_CALCULATOR_SENSORS = "key.calculatorsensors";

	@Activate
	public void activate(ComponentContext ctx) {
		// The component.id property is set by the component runtime for each activated component
		// instance.
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
	}

	@Override
	public String getName() {
		Translator translator = translatorFactory.getTranslator(this.getClass());
		// When no translator is found, the untranslated default name is shown instead.
		return translator == null ? DEFAULT_CALCULATOR_SENSORS_NAME : translator.getString(KEY_CALCULATOR_SENSORS);
	}

	@Override
	public Node getContent() {
		if (calculatorGrid == null) {
			calculatorGrid = new VerifyCalculatorGrid(verifier);
		}
		return calculatorGrid;
	}

	@Override
	public int getWeight() {
		// This is lower than the flow screen's 2000. How the weight orders the screens is up to
		// the consumer.
		return 1000;
	}
}
