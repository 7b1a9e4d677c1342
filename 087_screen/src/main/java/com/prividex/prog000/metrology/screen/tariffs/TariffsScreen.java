/*
 * Tariffs container, registered as a MetrologyContent so the metrology screen picks it up, which
 * gathers every TariffsContent service into its own tabs. The constructor sets the inherited
 * tabContainer's hide flags for the single-tab and empty cases, and activate logs the component id
 * before delegating.
 */
package com.prividex.prog000.metrology.screen.tariffs;

import com.prividex.fxcomponents.GenericScreenContainer;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.prog000.metrology.screen.MetrologyContent;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class TariffsScreen extends GenericScreenContainer<TariffsContent> implements MetrologyContent {

	static final Logger logs = LoggerFactory.getLogger(TariffsScreen.class);

	@TranslationKey("Tariffs")
	static final String TARIFFS_KEY = "key.tariffs";

	public TariffsScreen() {
		super(logs, "Tariffs", "", MetrologyContent.SUPERPROG_MET_TARIFF, TARIFFS_KEY);
		tabContainer.setHideWhenSingleTab(Boolean.TRUE);
		tabContainer.setHideWhenEmpty(Boolean.TRUE);
	}

	@Activate
	@Override
	public void activate(final ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		super.activate(ctx);
	}

	/**
	 * Because the cardinality is AT_LEAST_ONE, this container is only activated, and only offered
	 * to the metrology screen, while one or more TariffsContent services exist; DYNAMIC binds
	 * later ones without restarting it.
	 */
	@Reference(cardinality = ReferenceCardinality.AT_LEAST_ONE, policy = ReferencePolicy.DYNAMIC)
	public void setTariffsContent(TariffsContent screen) {
		setContent(screen);
	}

	public void unsetTariffsContent(TariffsContent screen) {
		unsetContent(screen);
	}
}
