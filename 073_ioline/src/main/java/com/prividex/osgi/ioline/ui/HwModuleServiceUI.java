/*
 * Declarative Services component that gives AbstractDetailsUI its data source and translator
 * through the two protected getters, and offers itself as ModulesContent. The constructor passes
 * the label, the number 1000 and the translation key to the superclass. Activation hides the
 * title.
 */
package com.prividex.osgi.ioline.ui;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailedItemsService;
import com.prividex.osgi.details.ui.AbstractDetailsUI;
import com.prividex.osgi.ioline.api.HwModuleService;
import com.prividex.prog000.device.modules.ModulesContent;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
public class HwModuleServiceUI<T>  extends AbstractDetailsUI<T> implements ModulesContent  {
	protected final static Logger LOG = LoggerFactory.getLogger(HwModuleServiceUI.class);

	/**
	 * This is a default reference, so it is mandatory and static, and srv is bound before activate
	 * runs.
	 */
	@Reference
	HwModuleService<T> srv;
	@TranslationKey("Hardware")
	private static final String HARDWARE = "key.hardware";
	/**
	 * Static policy: if the translator factory changes, the component is restarted rather than
	 * having the field swapped in place.
	 */
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorService;

	public HwModuleServiceUI() {
		super("Hardware", 1000, HARDWARE);
	}

	@Activate
	public void activate(ComponentContext ctx) {
		setTitleVisible(false);
	}

	protected DetailedItemsService<T> getDetailsService() {
		return srv;
	}

	protected TranslatorFactoryService getTranslatorFactory() {
		return translatorService;
	}
}
