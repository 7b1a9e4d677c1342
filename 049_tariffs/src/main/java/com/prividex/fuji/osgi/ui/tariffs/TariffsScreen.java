/*
 * An OSGi declarative-services component that plugs a tariffs screen into the generic details UI.
 * It supplies the base class with the tariffs service as its item source and with the translator
 * factory. Both are injected as mandatory static references.
 */
package com.prividex.fuji.osgi.ui.tariffs;

import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fuji.osgi.tariffs.api.TariffsService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailedItemsService;
import com.prividex.osgi.details.ui.AbstractDetailsUI;
import com.prividex.prog000.metrology.screen.tariffs.TariffsContent;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
public class TariffsScreen<T extends Tariff> extends AbstractDetailsUI<T> implements TariffsContent {

	protected static final Logger LOG = LoggerFactory.getLogger(TariffsScreen.class);

	/**
	 * Because the reference is static and mandatory, the component activates only once a tariffs
	 * service exists, and replacing that service re-creates the component.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TariffsService<T> tariffsSrv;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorService;

	/**
	 * The annotation maps this key to the text shown as the screen's title.
	 */
	@TranslationKey("Tariffs")
	private final static String TARRIFFS = "key.tariffs";

	public TariffsScreen() {
		super("Tariffs", 1000, TARRIFFS);
	}

	@Activate
	public void activate(ComponentContext ctx) {
		// Logs the component.id property that the runtime sets on the component context.
		LOG.info("Activated component " + ctx.getProperties().get("component.id"));
	}

	@Override
	protected DetailedItemsService<T> getDetailsService() {
		return this.tariffsSrv;
	}

	@Override
	protected TranslatorFactoryService getTranslatorFactory() {
		return translatorService;
	}
}
